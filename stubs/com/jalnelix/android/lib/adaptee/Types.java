package com.jalnelix.android.lib.adaptee;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the network adaptee's type helpers (outside code, not in the repository): builds the generic
 * type that the JSON converter parses a list into.
 */
public final class Types {
    private Types() {
    }

    /** The type {@code ArrayList<element>}. */
    public static Type arrayList(final Type element) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{element};
            }

            @Override
            public Type getRawType() {
                return ArrayList.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public boolean equals(Object o) {
                return o instanceof ParameterizedType && getRawType().equals(((ParameterizedType) o).getRawType())
                        && Arrays.equals(getActualTypeArguments(), ((ParameterizedType) o).getActualTypeArguments());
            }

            @Override
            public int hashCode() {
                return Arrays.hashCode(getActualTypeArguments()) ^ ArrayList.class.hashCode();
            }
        };
    }
}
