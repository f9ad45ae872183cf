// Stand-in for the protobuf-nano runtime's MessageNano (GTM v3 SDK, not served by any registry):
// the base of every message in com.google.analytics.a.b.a_2 and ContainerTagProto.
package com.google.tagmanager.a.a;

import java.io.IOException;

public abstract class f {
    /** The size last computed by a(). */
    protected int t = -1;

    /** Writes the message's fields. */
    public abstract void a(b_2 output) throws IOException;

    /** Computes the serialized size and caches it in t. */
    public abstract int a();

    /** Reads fields into this message until the input ends or a 0 tag. */
    public abstract f b(a_2 input) throws IOException;
}
