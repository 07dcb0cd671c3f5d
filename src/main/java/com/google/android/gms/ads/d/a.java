/*
 * Holds seven consecutive int constants, s1 to s7, in the nested class a_2; as static final
 * primitives they are compile-time constants inlined wherever used.
 */
package com.google.android.gms.ads.d;

public final class a {
    public static final class a_2 {
        public static final int s1 = 2131427383;
        public static final int s2 = 2131427384;
        public static final int s3 = 2131427385;
        public static final int s4 = 2131427386;
        public static final int s5 = 2131427387;
        public static final int s6 = 2131427388;
        public static final int s7 = 2131427389;
    }
}
