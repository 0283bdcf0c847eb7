package com.ixraren.player.debug;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Writes a tree of objects for dumpsys-style debugging: each dump(name, value) prints one line at
 * the current indent; a Dumpable, an array, a collection or a map value is written below it one
 * level deeper.
 */
public class Dumpper {
	private final PrintWriter mWriter;
	private String mPrefix = "";

	/** fd and args are those of Binder.dump; the tree is written to the writer. */
	public Dumpper(FileDescriptor fd, PrintWriter writer, String[] args) {
		mWriter = writer;
	}

	public PrintWriter writer() {
		return mWriter;
	}

	public String prefix() {
		return mPrefix;
	}

	public void dump(Object value) {
		dump(null, value);
	}

	public void dump(String name, Object value) {
		String head = name == null ? "" : name + ": ";
		if (value instanceof Dumpable) {
			mWriter.println(mPrefix + head + value.getClass().getSimpleName());
			indent((Dumpable) value);
		} else if (value != null && value.getClass().isArray()) {
			final Object array = value;
			final int n = Array.getLength(array);
			mWriter.println(mPrefix + head + "[" + n + "]");
			indent(new Dumpable() {
				@Override
				public void dump(Dumpper dumpper) {
					for (int i = 0; i < n; i++) {
						dumpper.dump("[" + i + "]", Array.get(array, i));
					}
				}
			});
		} else if (value instanceof Collection) {
			final Collection<?> c = (Collection<?>) value;
			mWriter.println(mPrefix + head + "(" + c.size() + ")");
			indent(new Dumpable() {
				@Override
				public void dump(Dumpper dumpper) {
					int i = 0;
					for (Object o : c) {
						dumpper.dump("[" + (i++) + "]", o);
					}
				}
			});
		} else if (value instanceof Map) {
			final Map<?, ?> m = (Map<?, ?>) value;
			mWriter.println(mPrefix + head + "{" + m.size() + "}");
			indent(new Dumpable() {
				@Override
				public void dump(Dumpper dumpper) {
					for (Map.Entry<?, ?> e : m.entrySet()) {
						dumpper.dump(String.valueOf(e.getKey()), e.getValue());
					}
				}
			});
		} else {
			mWriter.println(mPrefix + head + value);
		}
	}

	private void indent(Dumpable d) {
		String old = mPrefix;
		mPrefix = old + "  ";
		try {
			d.dump(this);
		} finally {
			mPrefix = old;
		}
	}
}
