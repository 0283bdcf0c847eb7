/*
 * Wraps an array so it can cross a Parcel as a single Bitmap. writeToParcel serialises the array
 * with Java object serialization into a shared int buffer and copies those ints into a one-row
 * ARGB_8888 bitmap. readFromParcel turns the bitmap's pixels back into bytes and deserialises
 * them. IntArrayBuffer packs bytes big-endian four to an int, the two stream classes adapt it to
 * ObjectOutputStream and ObjectInputStream, and before KitKat Int24ArrayBuffer keeps each int's
 * top byte at 255. sBuffer is static and shared by every instance, so each direction locks it for
 * the whole pass, and a null or unreadable array travels as a null bitmap.
 */
package com.ixraren.player.core;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;

import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class BigArray<E> implements Parcelable, Dumpable {

    private static final String TAG = "BigArray";

    private E[] mArray;

    /**
     * A null array yields no wrapper, so an existing wrapper never has a null array for length(),
     * at() or toString() to trip over.
     */
    public static <E> BigArray<E> wrap(E[] array) {
        return (array == null) ? null: new BigArray<E>(array);
    }

    private BigArray(E[] array) {
        mArray = array;
    }

    public E[] get() {
        return mArray;
    }

    public int length() {
        return mArray.length;
    }

    public E at(int index) {
        return mArray[index];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Names the element type and count, e.g. a three-element String array prints as String[3].
        return mArray.getClass().getComponentType().getSimpleName() + "[" + mArray.length + "]";
    }

    @Override
    public void dump(Dumpper p) {
        p.dump(mArray);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mArray == null) {
            // A null array is written as a null parcelable, which CREATOR turns back into null.
            dest.writeParcelable(null, flags);
        } else {
            Bitmap bm = null;

            synchronized (sBuffer) {
                try {
                    IntArrayOutputStream os = new IntArrayOutputStream(sBuffer);
                    ObjectOutput out = new ObjectOutputStream(os);

                    if (mArray instanceof Parcelable[]){
                        // Parcelable arrays are passed through PropValue.copyParcelableArray, and
                        // that result is serialised in place of mArray.
                        out.writeObject(PropValue.copyParcelableArray((Parcelable[]) mArray));
                    } else {
                        out.writeObject(mArray);
                    }

                    // Closing flushes the object stream's buffered data into sBuffer; position()
                    // would undercount before this.
                    out.close();

                    // position() must be read before array(), because array() resets it to 0; e.g.
                    // 10 bytes give (10 + 3) / 4 = 3 pixels.
                    int count = ((sBuffer.position() + 3) / 4);
                    int[] buffer = sBuffer.array();

                    bm = Bitmap.createBitmap(count, 1, Bitmap.Config.ARGB_8888);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Without premultiplication, setPixels stores each int as it is, whatever
                        // its alpha byte holds.
                        bm.setPremultiplied(false);
                    }

                    bm.setPixels(buffer, 0, count, 0, 0, count, 1);
                } catch (Exception e) {
                    Log.w(TAG, "writeToParcel", e);
                    // A serialization failure sends a null bitmap, so the receiver gets null
                    // rather than a partial array.
                    bm = null;
                }
            }

            dest.writeParcelable(bm, flags);
        }
    }

    public static final Creator<BigArray> CREATOR = new Creator<BigArray>() {
        @SuppressWarnings("rawtypes")
        @Override
        public BigArray createFromParcel(Parcel source) {
            BigArray p = new BigArray(source);
            // Returns null instead of an empty wrapper when the bitmap was null or could not be
            // deserialised.
            return (p.mArray == null) ? null : p;
        }

        @Override
        public BigArray[] newArray(int size) {
            return new BigArray[size];
        }
    };

    /**
     * setPremultiplied only exists from KitKat on, so older versions use Int24ArrayBuffer; its 255
     * top byte lands in the ARGB_8888 alpha channel, where full alpha leaves the other three bytes
     * unchanged by premultiplication.
     */
    private static IntArrayBuffer sBuffer = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? new IntArrayBuffer() : new Int24ArrayBuffer();

    private BigArray(Parcel source) {
        readFromParcel(source);
    }

    @SuppressWarnings("unchecked")
    private void readFromParcel(Parcel source) {
        Bitmap bm = (Bitmap) source.readParcelable(getClass().getClassLoader());

        if (bm != null) {
            synchronized (sBuffer) {
                try {
                    int count = bm.getWidth();
                    // Sizes the buffer and sets the read limit to width times 4 bytes; readObject
                    // stops at the end of the object, so padding in the last pixel is left unread.
                    int[] buffer = sBuffer.array(count * 4);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        bm.setPremultiplied(false);
                    }

                    bm.getPixels(buffer, 0, count, 0, 0, count, 1);

                    IntArrayInputStream is = new IntArrayInputStream(sBuffer);
                    ObjectInput in = new ObjectInputStream(is);
                    // If anything here throws, mArray stays null and CREATOR returns null.
                    mArray = (E[]) in.readObject();
                    in.close();
                } catch (Exception e) {
                    Log.w(TAG, "readFromParcel", e);
                }
            }
        }
    }

    private static class IntArrayInputStream extends InputStream {

        private IntArrayBuffer mBuffer;

        public IntArrayInputStream(IntArrayBuffer buffer) {
            mBuffer = buffer;
        }

        @Override
        public int read() {
            return mBuffer.read();
        }

        @Override
        public int read(byte[] buffer, int offset, int count) {
            return mBuffer.read(buffer, offset, count);
        }

    }

    private static class IntArrayOutputStream extends OutputStream {

        private IntArrayBuffer mBuffer;

        public IntArrayOutputStream(IntArrayBuffer buffer) {
            mBuffer = buffer;
        }

        @Override
        public void write(int oneByte) {
            mBuffer.write(oneByte);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) {
            mBuffer.write(buffer, offset, count);
        }

    }

    // pad 1 byte to every int array element
    private static class Int24ArrayBuffer extends IntArrayBuffer {

        /**
         * Each time a new int starts, a 255 pad is written first, so every int holds a pad
         * followed by three data bytes.
         */
        @Override
        public void write(int oneByte) {
            if ((position() & 3) == 0) {
                super.write(255);
            }

            super.write(oneByte);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) {
            // Finishes the current int, then writes groups of three each behind a pad; e.g. 7
            // bytes at position 0 become pad+3, pad+3, pad+1, 10 bytes in all.
            if ((position() & 3) != 0) {
                int c = 4 - (position() & 3);

                if (count < c) {
                    c = count;
                }

                super.write(buffer, offset, c);

                offset += c;
                count -= c;
            }

            while (count >= 3) {
                super.write(255);
                super.write(buffer, offset, 3);

                offset += 3;
                count -= 3;
            }

            // One or two leftover bytes open a new int, which still needs its pad.
            if (count > 0) {
                super.write(255);
                super.write(buffer, offset, count);
            }
        }

        /**
         * Consumes one byte and reports whether it was the expected pad; end of data or any other
         * value makes the callers stop early.
         */
        private boolean readPad() {
            boolean pad = false;

            int oneByte = super.read();

            if (oneByte == -1) {
                Log.w(TAG, "read eof!");
            } else if (oneByte != 255) {
                Log.w(TAG, "read not pad!");
            } else {
                pad = true;
            }

            return pad;
        }

        @Override
        public int read() {
            int oneByte = -1;

            // A pad has to be skipped only at an int boundary; inside an int the next byte is
            // data.
            if (((position() & 3) != 0) || readPad()) {
                oneByte = super.read();
            }

            return oneByte;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) {
            int total = count;

            // Mirrors write(byte[], int, int): finishes the current int first, then reads three
            // bytes behind each pad.
            if ((position() & 3) != 0) {
                int c = 4 - (position() & 3);

                if (count < c) {
                    c = count;
                }

                c = super.read(buffer, offset, c);
                offset += c;
                count -= c;
            }

            while (count >= 3) {

                if (!readPad()) {
                    // Returns how many bytes were copied before the pad check failed.
                    return total - count;
                }

                int c = super.read(buffer, offset, 3);
                offset += c;
                count -= c;

                if (c < 3) {
                    Log.w(TAG, "read not enough!");
                    return total - count;
                }
            }

            if (count > 0) {
                if (!readPad()) {
                    return total - count;
                }

                int c = super.read(buffer, offset, count);
                offset += c;
                count -= c;
            }

            return total - count;
        }

    }

    /**
     * One buffer serves both directions: mPosition counts bytes, mPartial collects the int being
     * built or read, and mLimit bounds reads and is set only by array(int).
     */
    private static class IntArrayBuffer {

        private int[] mArray = new int[1024];
        private int mPosition;
        private int mCapacity = mArray.length * 4;
        private int mPartial;
        private int mLimit;

        public IntArrayBuffer() {
        }

        public int position() {
            return mPosition;
        }

        /**
         * Stores a half-filled last int left-aligned, e.g. at position 10 the two pending bytes
         * are shifted 16 bits up into index 2; position then resets so the next pass starts at 0.
         */
        public int[] array() {
            if ((mPosition & 3) != 0) {
                mPartial <<= (4 - (mPosition & 3)) * 8;
                mArray[mPosition / 4] = mPartial;
                mPartial = 0;
            }

            mPosition = 0;

            return mArray;
        }

        /**
         * Prepares for reading: the caller fills the returned array, here through getPixels, and
         * reads may then consume up to count bytes.
         */
        public int[] array(int count) {
            ensureSize(count);

            mPosition = 0;
            mPartial = 0;
            mLimit = count;

            return mArray;
        }

        public void write(int oneByte) {
            grow(1);

            // Big-endian packing: after four writes the first byte sits in the top 8 bits; older
            // bytes left in mPartial have been shifted out by then.
            mPartial = (mPartial << 8) | (oneByte & 255);
            mPosition += 1;

            if ((mPosition & 3) == 0) {
                mArray[mPosition / 4 - 1] = mPartial;
            }
        }

        public void write(byte[] buffer, int offset, int count) {
            grow(count);

            for (int i = offset; i < offset + count; i++) {
                mPartial = (mPartial << 8) | (buffer[i] & 255);
                mPosition += 1;

                if ((mPosition & 3) == 0) {
                    mArray[mPosition / 4 - 1] = mPartial;
                    mPartial = 0;
                }
            }
        }

        public int read() {
            if (mPosition >= mLimit) {
                return -1;
            }

            if ((mPosition & 3) == 0) {
                mPartial = mArray[mPosition / 4];
            }

            // The shift sign-extends, and the mask brings the byte back to 0–255 so it cannot be
            // taken for -1 end of data.
            int oneByte = (mPartial >> 24);
            mPartial <<= 8;
            mPosition += 1;

            return oneByte & 255;
        }

        public int read(byte[] buffer, int offset, int count) {
            // Clamps the request to the bytes left below mLimit, so the return value can be
            // smaller than count.
            if (mLimit < mPosition + count) {
                count = mLimit - mPosition;
            }

            for (int i = offset; i < offset + count; i++) {
                if ((mPosition & 3) == 0) {
                    mPartial = mArray[mPosition / 4];
                }

                buffer[i] = (byte) (mPartial >> 24);
                mPartial <<= 8;
                mPosition += 1;
            }

            return count;
        }

        private void grow(int size) {
            ensureSize(mPosition + size);
        }

        /**
         * Capacity is counted in bytes and doubles until it fits, e.g. 4096 needing 10000 goes to
         * 16384 bytes, i.e. 4096 ints; copyOf keeps the bytes already written.
         */
        private void ensureSize(int size) {
            if (mCapacity < size) {
                int capacity = mCapacity * 2;
                while (capacity < size) {
                    capacity *= 2;
                }
                mArray = Arrays.copyOf(mArray, capacity / 4);

                mCapacity = mArray.length * 4;
            }
        }
    }
}
