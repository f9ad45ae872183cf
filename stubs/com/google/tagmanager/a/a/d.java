// Stand-in for the protobuf-nano runtime's Extension and Extension.TypeLiteral (GTM v3 SDK):
// names the field number under which a message type extends another.
package com.google.tagmanager.a.a;

public class d<T> {
    public final int field;
    public final a_2<T> type;

    private d(int field, a_2<T> type) {
        this.field = field;
        this.type = type;
    }

    /**
     * Unlike the library's TypeLiteral, a_2 records no type argument.
     */
    public static <T> d<T> a(int field, a_2<T> type) {
        return new d<T>(field, type);
    }

    /** Subclassed anonymously to name the extension's message type. */
    public abstract static class a_2<T> {
    }
}
