// Stand-in for the GTM v3 SDK's TypeSystem (not served by any registry): only its Value message
// is used, and nothing reads its fields, so a Value keeps all its fields as they came.
package com.google.analytics.midtier.proto.containertag;

import com.google.tagmanager.a.a.a_2;
import com.google.tagmanager.a.a.b_2;
import com.google.tagmanager.a.a.c_2;
import com.google.tagmanager.a.a.f;
import com.google.tagmanager.a.a.i;

import java.io.IOException;
import java.util.ArrayList;

public final class TypeSystem {
    private TypeSystem() {
    }

    public static final class Value extends c_2 {
        public static final Value[] a = {};

        @Override
        public void a(b_2 output) throws IOException {
            i.a(s, output);
        }

        @Override
        public int a() {
            return t = i.a(s);
        }

        @Override
        public f b(a_2 input) throws IOException {
            int tag;
            while ((tag = input.a()) != 0) {
                if (s == null) {
                    s = new ArrayList<>();
                }
                if (!i.a(s, input, tag)) {
                    break;
                }
            }
            return this;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Value && (s == null ? ((Value) o).s == null : s.equals(((Value) o).s));
        }

        @Override
        public int hashCode() {
            return s == null ? 0 : s.hashCode();
        }
    }
}
