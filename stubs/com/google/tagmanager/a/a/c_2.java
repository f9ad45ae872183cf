// Stand-in for the protobuf-nano runtime's ExtendableMessageNano (GTM v3 SDK): a message that
// keeps the fields it does not know in s, so they are written back and compared.
package com.google.tagmanager.a.a;

import java.util.List;

/**
 * There is no getExtension or setExtension here, unlike ExtendableMessageNano.
 */
public abstract class c_2 extends f {
    protected List<UnknownFieldData> s;
}
