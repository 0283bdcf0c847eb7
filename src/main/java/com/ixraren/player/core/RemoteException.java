/*
 * Carries an exception across a boundary that keeps only an IllegalArgumentException's message.
 * The sending constructor serializes the cause to Base64 text behind a fixed prefix, and parse on
 * the receiving side spots that prefix and rebuilds the cause. Before writing, toText climbs the
 * cause's class chain to a class under one of four package prefixes. fromText refuses to resolve
 * any class outside those same prefixes, so the prefix test in toText and isKnownClass must stay
 * in step.
 */
package com.ixraren.player.core;

import android.util.Base64;

import com.ixraren.player.debug.Log;
import com.ixraren.player.util.reflect.ClassWrapper;
import com.ixraren.player.util.reflect.ObjectWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class RemoteException extends IllegalArgumentException {
    
    /**
     * Fixed stream version, so serialized RemoteException instances stay compatible across builds
     * of this class.
     */
    private static final long serialVersionUID = 5499663350724453287L;
    private static final String TAG = "RemoteException";
    
    /**
     * The message is the prefix plus toText's Base64 form of e. If toText fails, the message ends
     * in the text null, while orig() on this side still returns e.
     */
    public RemoteException(Exception e) {
        super("RemoteException:" + toText(e));
        mOrigException = e;
    }

    public Exception orig() {
        return mOrigException;
    }

    /**
     * Returns a RemoteException rebuilt from ill's message when that message starts with the
     * prefix, otherwise ill itself. A null message throws inside the try and is swallowed, so ill
     * comes back unchanged.
     */
    public static IllegalArgumentException parse(IllegalArgumentException ill) {
        try {
            if(ill.getMessage().startsWith("RemoteException:")) {
                ill = new RemoteException(ill.getMessage());
            }
        } catch (Exception e) {
            
        }
        return ill;
    }
    
    /**
     * Receiving-side constructor: it keeps the full text as the message and decodes everything
     * after the prefix; a decode failure leaves orig() null.
     */
    private RemoteException(String text) {
        super(text);
        mOrigException = fromText(text.substring("RemoteException:".length()));
    }

    private static String toText(Exception e) {
        try {
            
            // Walk up to a class that the receiving side is sure to know
            Class<?> cls = e.getClass();
            // The loop always ends, because java.lang.Exception matches the java. prefix, so the
            // climb stops there at the latest. For example, a cause whose class sits outside the
            // four packages and extends java.io.IOException is sent as an IOException.
            while (!cls.getName().startsWith("java.") &&
                    !cls.getName().startsWith("android.") &&
                    !cls.getName().startsWith("com.ixraren.player.") &&
                    !cls.getName().startsWith("org.apache.http.")) {
                cls = cls.getSuperclass();
            }
            
            // Copy the exception into an instance of that known class
            if (cls != e.getClass()) {
                // Builds an instance of the known class from e through the reflection helpers; a
                // null result means no copy was made and nothing is sent.
                e = (Exception) ClassWrapper.wrap(cls).newInstance(ObjectWrapper.wrap(cls, e));
                if (e == null) {
                    return null;
                }
            }
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            ObjectOutput out = new ObjectOutputStream(baos);   
            out.writeObject(e);
            // Base64.DEFAULT may break the output into lines; fromText decodes with the same flag,
            // which accepts them.
            byte[] bys = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
            return new String(bys, "utf8");
        } catch (IOException io) {
            Log.d(TAG, "toText", io);
        }
        return null;
    }
    
    private static Exception fromText(String text) {
        try {
            byte[] bys = Base64.decode(text.getBytes("utf8"), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(bys);
            @SuppressWarnings("resource")
            ObjectInputStream ois = new ObjectInputStream(bais) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    // Every class descriptor in the stream, including the classes of nested
                    // fields, passes through here before loading. A stream naming any class
                    // outside the four prefixes therefore fails with InvalidClassException.
                    if (!isKnownClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces)
                        throws IOException, ClassNotFoundException {
                    // Dynamic proxy interfaces get the same prefix check, one name at a time.
                    for (String name : interfaces) {
                        if (!isKnownClass(name)) {
                            throw new InvalidClassException(name, "unexpected class");
                        }
                    }
                    return super.resolveProxyClass(interfaces);
                }
            };
            return (Exception) ois.readObject();
        } catch (Exception io) {
            Log.d(TAG, "fromText", io);
        }
        return null;
    }

    /**
     * Accepts plain names and JVM array names, where the leading '[' characters count the
     * dimensions. A primitive array such as [I (i=1, length 2) passes only when exactly one type
     * letter follows. An object array such as [[Ljava.lang.String; has its [[L and ; stripped to
     * java.lang.String before the prefix test.
     */
    private static boolean isKnownClass(String name) {
        int i = 0;
        while (i < name.length() && name.charAt(i) == '[') {
            i++;
        }
        if (i > 0) {
            // A name made only of '[' characters has no element type.
            if (i >= name.length()) {
                return false;
            }
            if (name.charAt(i) != 'L') {
                return name.length() == i + 1;
            }
            if (!name.endsWith(";")) {
                return false;
            }
            name = name.substring(i + 1, name.length() - 1);
        }
        return name.startsWith("java.") ||
                name.startsWith("android.") ||
                name.startsWith("com.ixraren.player.") ||
                name.startsWith("org.apache.http.");
    }

    /**
     * On the sending side this holds the caller's exception; on the receiving side it holds the
     * decoded copy, or null.
     */
    Exception mOrigException;
}
