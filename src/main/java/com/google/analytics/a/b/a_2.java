/*
 * Defines message classes that are written to, sized for and read from a tag-based wire format in
 * the protobuf style. Each class keeps its fields in public members and writes them with a(output)
 * in ascending field-number order. It computes the matching byte count with a() and fills itself
 * from a stream with a(in), which b(in) forwards to. The types nest, so writing or parsing
 * recurses: a_3 holds an e and a b_2, e holds arrays of d and b_2, d holds six arrays of b_2, and
 * b_2 holds an array of c_2. Tags that no case matches go, with the list s, to i.a, and s also
 * takes part in equality, hashing, writing and sizing.
 */
package com.google.analytics.a.b;

import com.google.analytics.midtier.proto.containertag.TypeSystem;
import com.google.tagmanager.a.a.f;
import com.google.tagmanager.a.a.i;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts only as a namespace for the nested message classes; it declares no methods of its own.
 */
public interface a_2 {
  /**
   * Holds a string (field 1) and a value (field 2).
   */
  public static final class c_2 extends com.google.tagmanager.a.a.c_2 {
    /**
     * Shared zero-length array that b_2's constructor uses as the default for its field 1, so an
     * unset repeated field is empty rather than null.
     */
    public static final c_2[] a = new c_2[0];
    public String b; // field 1.
    public TypeSystem.Value c; // field 2.
    /**
     * Creates a new instance with default values.
     */
    public c_2() {
      // The empty string is the unset default: the writer and a() both skip field 1 when b equals
      // "", so an unset string costs no bytes.
      this.b = "";
      this.c = null;
    }
    @Override
    public f b(com.google.tagmanager.a.a.a_2 in) throws IOException {
      // Forwards to the typed parser, so a caller holding the base type parses the same way and
      // gets this same object back.
      return a(in);
    }
    @Override
    public final boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof c_2)) {
        return false;
      }
      c_2 other = (c_2) o;
      // Includes s, so two objects with equal b and c still differ if their lists of unmatched
      // tags differ.
      return (b == null ? other.b == null : b.equals(other.b)) &&
          (c == null ? other.c == null : c.equals(other.c)) &&
          (s == null ? other.s == null : s.equals(other.s));
    }
    @Override
    public int hashCode() {
      // Mixes the same three fields that equals compares, in the same order, with a null field
      // adding 0, so equal objects get equal hashes.
      int r = 17;
      r = 31 * r + (b == null ? 0 : b.hashCode());
      r = 31 * r + (c == null ? 0 : c.hashCode());
      r = 31 * r + (s == null ? 0 : s.hashCode());
      return r;
    }
    @Override
    public void a(com.google.tagmanager.a.a.b_2 output) throws IOException {
      // Fields are emitted in ascending number: field 1 only when non-empty and field 2 only when
      // non-null. These are the same tests a() applies, so the size it caches matches the bytes
      // written here.
      if (!b.equals("")) {
        output.a(1, b); }
      if (c != null) {
        output.a(2, c); }
      i.a(s, output);
    }
    /**
     * Computes the serialized size and caches it in t.
     */
    @Override
    public int a() {
      // Sums the per-field sizes under exactly the writer's conditions; any field the writer emits
      // must be counted here too, or the cached size will disagree with the output.
      int r = 0;
      if (!b.equals("")) {
        r += com.google.tagmanager.a.a.b_2.b(1, b); }
      if (c != null) {
        r += com.google.tagmanager.a.a.b_2.b(2, c); }
      r += i.a(s);
      return t = r;
    }
    /**
     * Loops until in.a() returns 0, which ends the input. Tags combine the field number shifted
     * left three bits with wire type 2, the length-delimited type, so field 1 reads as 10 and
     * field 2 as 18. A later field 1 overwrites an earlier one.
     */
    public c_2 a(com.google.tagmanager.a.a.a_2 in) throws IOException {
      while (true) {
        int tag = in.a();
        switch (tag) {
          case 0: // EOF
            return this;
          case 10:
            this.b = in.g();
            break;
          case 18:
            // A fresh Value is made for each field-2 tag, so a repeated occurrence replaces the
            // earlier value instead of merging into it.
            c = new TypeSystem.Value();
            in.a(c);
            break;
          default:
            // s is created only when the first unmatched tag arrives, so an object parsed without
            // one keeps s null.
            if (s == null) {
              s = new ArrayList<>(); }
            // When i.a returns false the parse stops at once and returns what has been read so
            // far.
            if (!i.a(s, in, tag)) {
              return this;
            }
            break;
        }
      }
    }
  }

  /**
   * Holds an e (field 1) and a b_2 (field 3); registered as extension 47497405.
   */
  public static final class a_3 extends com.google.tagmanager.a.a.c_2 {
    public static final a_3[] a = new a_3[0];
    /**
     * Extension descriptor built from the fixed number 47497405 and an anonymous subclass of d.a_2
     * typed to a_3.
     */
    public static final com.google.tagmanager.a.a.d<a_3> b =
        com.google.tagmanager.a.a.d.a(47497405,
            new com.google.tagmanager.a.a.d.a_2<a_3>() {});
    public e c; // field 1.
    public b_2 d_3; // field 3.
    /**
     * Creates a new instance with default values.
     */
    public a_3() {
      this.c = null;
      this.d_3 = null;
    }
    @Override
    public f b(com.google.tagmanager.a.a.a_2 in) throws IOException {
      return a(in);
    }
    @Override
    public final boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof a_3)) {
        return false;
      }
      a_3 other = (a_3) o;
      return (c == null ? other.c == null : c.equals(other.c)) &&
          (d_3 == null ? other.d_3 == null : d_3.equals(other.d_3)) &&
          (s == null ? other.s == null : s.equals(other.s));
    }
    @Override
    public int hashCode() {
      int r = 17;
      r = 31 * r + (c == null ? 0 : c.hashCode());
      r = 31 * r + (d_3 == null ? 0 : d_3.hashCode());
      r = 31 * r + (s == null ? 0 : s.hashCode());
      return r;
    }
    @Override
    public void a(com.google.tagmanager.a.a.b_2 output) throws IOException {
      if (c != null) {
        output.a(1, c); }
      // Field 2 is not used by this class, so the writer goes straight from field 1 to field 3.
      if (d_3 != null) {
        output.a(3, d_3); }
      i.a(s, output);
    }
    /**
     * Computes the serialized size and caches it in t.
     */
    @Override
    public int a() {
      int r = 0;
      if (c != null) {
        r += com.google.tagmanager.a.a.b_2.b(1, c); }
      if (d_3 != null) {
        r += com.google.tagmanager.a.a.b_2.b(3, d_3); }
      r += i.a(s);
      return t = r;
    }
    /**
     * Field 1 arrives as tag 10 and field 3 as tag 26, that is 3 shifted left three bits plus 2.
     * Each creates a new nested object, so a repeat of either replaces rather than merges.
     */
    public a_3 a(com.google.tagmanager.a.a.a_2 in) throws IOException {
      while (true) {
        int tag = in.a();
        switch (tag) {
          case 0: // EOF
            return this;
          case 10:
            c = new e();
            in.a(c);
            break;
          case 26:
            d_3 = new b_2();
            in.a(d_3);
            break;
          default:
            if (s == null) {
              s = new ArrayList<>(); }
            if (!i.a(s, in, tag)) {
              return this;
            }
            break;
        }
      }
    }
  }

  /**
   * Holds repeated d (field 1) and repeated b_2 (field 2).
   */
  public static final class e extends com.google.tagmanager.a.a.c_2 {
    public static final e[] a = new e[0];
    public d[] b; // field 1.
    public b_2[] c; // field 2.
    /**
     * Creates a new instance with default values.
     */
    public e() {
      this.b = d.a;
      this.c = b_2.a;
    }
    @Override
    public f b(com.google.tagmanager.a.a.a_2 in) throws IOException {
      return a(in);
    }
    @Override
    public final boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof e)) {
        return false;
      }
      e other = (e) o;
      return Arrays.equals(b, other.b) &&
          Arrays.equals(c, other.c) &&
          (s == null ? other.s == null : s.equals(other.s));
    }
    @Override
    public int hashCode() {
      // Element hashes are chained into one running value across all arrays
      int r = 17;
      // A null array multiplies r without adding, while an empty array leaves r unchanged, so null
      // and empty hash differently, in line with Arrays.equals treating them as unequal.
      if (b == null) {
        r = 31 * r;
      } else {
        for (d element : b) {
          r = 31 * r + (element == null ? 0 : element.hashCode());
        }
      }
      if (c == null) {
        r = 31 * r;
      } else {
        for (b_2 element : c) {
          r = 31 * r + (element == null ? 0 : element.hashCode());
        }
      }
      r = 31 * r + (s == null ? 0 : s.hashCode());
      return r;
    }
    @Override
    public void a(com.google.tagmanager.a.a.b_2 output) throws IOException {
      // Each element is written as its own field-1 entry, one tag per element, so the array order
      // becomes the order on the wire.
      if (b != null) {
        for (d element : b) {
          output.a(1, element);
        }
      }
      if (c != null) {
        for (b_2 element : c) {
          output.a(2, element);
        }
      }
      i.a(s, output);
    }
    /**
     * Computes the serialized size and caches it in t.
     */
    @Override
    public int a() {
      int r = 0;
      if (b != null) {
        for (d element : b) {
          r += com.google.tagmanager.a.a.b_2.b(1, element);
        }
      }
      if (c != null) {
        for (b_2 element : c) {
          r += com.google.tagmanager.a.a.b_2.b(2, element);
        }
      }
      r += i.a(s);
      return t = r;
    }
    public e a(com.google.tagmanager.a.a.a_2 in) throws IOException {
      while (true) {
        int tag = in.a();
        switch (tag) {
          case 0: // EOF
            return this;
          case 10: {
            // Repeated entries are appended to any existing array rather than replacing it. For
            // example, with 2 elements already in b and arrayLength 3, a 5-slot array is made and
            // the old 2 are copied into slots 0 and 1.
            int arrayLength = i.a(in, 10);
            int i = b == null ? 0 : b.length;
            d[] newArray = new d[i + arrayLength];
            if (b != null) {
              System.arraycopy(b, 0, newArray, 0, i);
            }
            b = newArray;
            // Every element except the last is read, then in.a() reads the next tag. With the
            // example sizes, slots 2 and 3 are filled here, each followed by one in.a() call.
            for (; i < b.length - 1; i++) {
              b[i] = new d();
              in.a(b[i]);
              in.a();
            }
            // The last element is read without a following in.a(), so the outer loop's own in.a()
            // picks up the tag after the run. Without this split, one tag would be read twice or
            // skipped.
            b[i] = new d();
            in.a(b[i]);
            break;
          }
          case 18: {
            int arrayLength = i.a(in, 18);
            int i = c == null ? 0 : c.length;
            b_2[] newArray = new b_2[i + arrayLength];
            if (c != null) {
              System.arraycopy(c, 0, newArray, 0, i);
            }
            c = newArray;
            for (; i < c.length - 1; i++) {
              c[i] = new b_2();
              in.a(c[i]);
              in.a();
            }
            c[i] = new b_2();
            in.a(c[i]);
            break;
          }
          default:
            if (s == null) {
              s = new ArrayList<>(); }
            if (!i.a(s, in, tag)) {
              return this;
            }
            break;
        }
      }
    }
  }


  /**
   * Holds repeated c_2 (field 1), a value (field 2) and a string (field 3).
   */
  public static final class b_2 extends com.google.tagmanager.a.a.c_2 {
    public static final b_2[] a = new b_2[0];
    public c_2[] b; // field 1.
    public TypeSystem.Value c; // field 2.
    public String d; // field 3.
    /**
     * Creates a new instance with default values.
     */
    public b_2() {
      // The repeated field starts as c_2's shared empty array and the string as "", so the writer
      // and a() can loop over b and test d without null checks on a fresh object.
      this.b = c_2.a;
      this.c = null;
      this.d = "";
    }
    @Override
    public f b(com.google.tagmanager.a.a.a_2 in) throws IOException {
      return a(in);
    }
    @Override
    public final boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof b_2)) {
        return false;
      }
      b_2 other = (b_2) o;
      return Arrays.equals(b, other.b) &&
          (c == null ? other.c == null : c.equals(other.c)) &&
          (d == null ? other.d == null : d.equals(other.d)) &&
          (s == null ? other.s == null : s.equals(other.s));
    }
    @Override
    public int hashCode() {
      int r = 17;
      if (b == null) {
        r = 31 * r;
      } else {
        for (c_2 element : b) {
          r = 31 * r + (element == null ? 0 : element.hashCode());
        }
      }
      r = 31 * r + (c == null ? 0 : c.hashCode());
      r = 31 * r + (d == null ? 0 : d.hashCode());
      r = 31 * r + (s == null ? 0 : s.hashCode());
      return r;
    }
    @Override
    public void a(com.google.tagmanager.a.a.b_2 output) throws IOException {
      if (b != null) {
        for (c_2 element : b) {
          output.a(1, element);
        }
      }
      if (c != null) {
        output.a(2, c); }
      // Field 3 is skipped when d is "", so an empty string and an unset one produce the same
      // bytes.
      if (!d.equals("")) {
        output.a(3, d); }
      i.a(s, output);
    }
    /**
     * Computes the serialized size and caches it in t.
     */
    @Override
    public int a() {
      int r = 0;
      if (b != null) {
        for (c_2 element : b) {
          r += com.google.tagmanager.a.a.b_2.b(1, element);
        }
      }
      if (c != null) {
        r += com.google.tagmanager.a.a.b_2.b(2, c); }
      if (!d.equals("")) {
        r += com.google.tagmanager.a.a.b_2.b(3, d); }
      r += i.a(s);
      return t = r;
    }
    /**
     * Field 1 (tag 10) appends c_2 entries the same way as in e. Field 2 (tag 18) replaces c with
     * a new Value, and field 3 (tag 26) overwrites d with the string read.
     */
    public b_2 a(com.google.tagmanager.a.a.a_2 in) throws IOException {
      while (true) {
        int tag = in.a();
        switch (tag) {
          case 0: // EOF
            return this;
          case 10: {
            int arrayLength = i.a(in, 10);
            int i = b == null ? 0 : b.length;
            c_2[] newArray = new c_2[i + arrayLength];
            if (b != null) {
              System.arraycopy(b, 0, newArray, 0, i);
            }
            b = newArray;
            for (; i < b.length - 1; i++) {
              b[i] = new c_2();
              in.a(b[i]);
              in.a();
            }
            b[i] = new c_2();
            in.a(b[i]);
            break;
          }
          case 18:
            c = new TypeSystem.Value();
            in.a(c);
            break;
          case 26: {
            this.d = in.g();
            break;
          }
          default:
            if (s == null) {
              s = new ArrayList<>(); }
            if (!i.a(s, in, tag)) {
              return this;
            }
            break;
        }
      }
    }
  }


  /**
   * Holds six repeated b_2 fields (1 to 6) and a value (field 7).
   */
  public static final class d extends com.google.tagmanager.a.a.c_2 {
    public static final d[] a = new d[0];
    public b_2[] b; // field 1.
    public b_2[] c; // field 2.
    public b_2[] d; // field 3.
    public b_2[] e; // field 4.
    public b_2[] f; // field 5.
    public b_2[] g; // field 6.
    public TypeSystem.Value h; // field 7.
    /**
     * Creates a new instance with default values.
     */
    public d() {
      // Each of the six repeated fields starts as b_2's shared empty array, so none of them is
      // null until a caller assigns null.
      this.b = b_2.a;
      this.c = b_2.a;
      this.d = b_2.a;
      this.e = b_2.a;
      this.f = b_2.a;
      this.g = b_2.a;
      this.h = null;
    }
    @Override
    public f b(com.google.tagmanager.a.a.a_2 in) throws IOException {
      return a(in);
    }
    @Override
    public final boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof d)) {
        return false;
      }
      d other = (d) o;
      // The six arrays are compared element by element with Arrays.equals, so two objects with the
      // same entries in different orders are unequal.
      return Arrays.equals(b, other.b) &&
          Arrays.equals(c, other.c) &&
          Arrays.equals(d, other.d) &&
          Arrays.equals(e, other.e) &&
          Arrays.equals(f, other.f) &&
          Arrays.equals(g, other.g) &&
          (h == null ? other.h == null : h.equals(other.h)) &&
          (s == null ? other.s == null : s.equals(other.s));
    }
    @Override
    public int hashCode() {
      // Element hashes are chained into one running value across all arrays
      int r = 17;
      // Follows the same scheme as e: one running value across fields 1 to 6, then h, then s. A
      // null array still shifts r, which keeps null distinct from empty.
      if (b == null) {
        r = 31 * r;
      } else {
        for (b_2 element : b) {
          r = 31 * r + (element == null ? 0 : element.hashCode());
        }
      }
      if (c == null) {
        r = 31 * r;
      } else {
        for (b_2 element : c) {
          r = 31 * r + (element == null ? 0 : element.hashCode());
        }
      }
      if (d == null) {
        r = 31 * r;
      } else {
        for (b_2 element : d) {
          r = 31 * r + (element == null ? 0 : element.hashCode());
        }
      }
      if (e == null) {
        r = 31 * r;
      } else {
        for (b_2 element : e) {
          r = 31 * r + (element == null ? 0 : element.hashCode());
        }
      }
      if (f == null) {
        r = 31 * r;
      } else {
        for (b_2 element : f) {
          r = 31 * r + (element == null ? 0 : element.hashCode());
        }
      }
      if (g == null) {
        r = 31 * r;
      } else {
        for (b_2 element : g) {
          r = 31 * r + (element == null ? 0 : element.hashCode());
        }
      }
      r = 31 * r + (h == null ? 0 : h.hashCode());
      r = 31 * r + (s == null ? 0 : s.hashCode());
      return r;
    }
    @Override
    public void a(com.google.tagmanager.a.a.b_2 output) throws IOException {
      // Writes all entries of field 1, then all of field 2 and so on up to 6, and then h. A parse
      // of this output therefore meets each field's entries as one contiguous run.
      if (b != null) {
        for (b_2 element : b) {
          output.a(1, element);
        }
      }
      if (c != null) {
        for (b_2 element : c) {
          output.a(2, element);
        }
      }
      if (d != null) {
        for (b_2 element : d) {
          output.a(3, element);
        }
      }
      if (e != null) {
        for (b_2 element : e) {
          output.a(4, element);
        }
      }
      if (f != null) {
        for (b_2 element : f) {
          output.a(5, element);
        }
      }
      if (g != null) {
        for (b_2 element : g) {
          output.a(6, element);
        }
      }
      if (h != null) {
        output.a(7, h); }
      i.a(s, output);
    }
    /**
     * Computes the serialized size and caches it in t.
     */
    @Override
    public int a() {
      // Adds the size of every entry in each of the six arrays plus h and s. The result must match
      // the bytes the writer emits for the same state.
      int r = 0;
      if (b != null) {
        for (b_2 element : b) {
          r += com.google.tagmanager.a.a.b_2.b(1, element);
        }
      }
      if (c != null) {
        for (b_2 element : c) {
          r += com.google.tagmanager.a.a.b_2.b(2, element);
        }
      }
      if (d != null) {
        for (b_2 element : d) {
          r += com.google.tagmanager.a.a.b_2.b(3, element);
        }
      }
      if (e != null) {
        for (b_2 element : e) {
          r += com.google.tagmanager.a.a.b_2.b(4, element);
        }
      }
      if (f != null) {
        for (b_2 element : f) {
          r += com.google.tagmanager.a.a.b_2.b(5, element);
        }
      }
      if (g != null) {
        for (b_2 element : g) {
          r += com.google.tagmanager.a.a.b_2.b(6, element);
        }
      }
      if (h != null) {
        r += com.google.tagmanager.a.a.b_2.b(7, h); }
      r += i.a(s);
      return t = r;
    }
    /**
     * Tags 10, 18, 26, 34, 42 and 50 map to fields 1 to 6, each being the field number shifted
     * left three bits plus 2. Each case grows its own array with the append-then-read-next-tag
     * pattern used in e.
     */
    public d a(com.google.tagmanager.a.a.a_2 in) throws IOException {
      while (true) {
        int tag = in.a();
        switch (tag) {
          case 0: // EOF
            return this;
          case 10: {
            int arrayLength = i.a(in, 10);
            int i = b == null ? 0 : b.length;
            b_2[] newArray = new b_2[i + arrayLength];
            if (b != null) {
              System.arraycopy(b, 0, newArray, 0, i);
            }
            b = newArray;
            for (; i < b.length - 1; i++) {
              b[i] = new b_2();
              in.a(b[i]);
              in.a();
            }
            b[i] = new b_2();
            in.a(b[i]);
            break;
          }
          case 18: {
            int arrayLength = i.a(in, 18);
            int i = c == null ? 0 : c.length;
            b_2[] newArray = new b_2[i + arrayLength];
            if (c != null) {
              System.arraycopy(c, 0, newArray, 0, i);
            }
            c = newArray;
            for (; i < c.length - 1; i++) {
              c[i] = new b_2();
              in.a(c[i]);
              in.a();
            }
            c[i] = new b_2();
            in.a(c[i]);
            break;
          }
          case 26: {
            int arrayLength = i.a(in, 26);
            int i = d == null ? 0 : d.length;
            b_2[] newArray = new b_2[i + arrayLength];
            if (d != null) {
              System.arraycopy(d, 0, newArray, 0, i);
            }
            d = newArray;
            for (; i < d.length - 1; i++) {
              d[i] = new b_2();
              in.a(d[i]);
              in.a();
            }
            d[i] = new b_2();
            in.a(d[i]);
            break;
          }
          case 34: {
            int arrayLength = i.a(in, 34);
            int i = e == null ? 0 : e.length;
            b_2[] newArray = new b_2[i + arrayLength];
            if (e != null) {
              System.arraycopy(e, 0, newArray, 0, i);
            }
            e = newArray;
            for (; i < e.length - 1; i++) {
              e[i] = new b_2();
              in.a(e[i]);
              in.a();
            }
            e[i] = new b_2();
            in.a(e[i]);
            break;
          }
          case 42: {
            int arrayLength = i.a(in, 42);
            int i = f == null ? 0 : f.length;
            b_2[] newArray = new b_2[i + arrayLength];
            if (f != null) {
              System.arraycopy(f, 0, newArray, 0, i);
            }
            f = newArray;
            for (; i < f.length - 1; i++) {
              f[i] = new b_2();
              in.a(f[i]);
              in.a();
            }
            f[i] = new b_2();
            in.a(f[i]);
            break;
          }
          case 50: {
            int arrayLength = i.a(in, 50);
            int i = g == null ? 0 : g.length;
            b_2[] newArray = new b_2[i + arrayLength];
            if (g != null) {
              System.arraycopy(g, 0, newArray, 0, i);
            }
            g = newArray;
            for (; i < g.length - 1; i++) {
              g[i] = new b_2();
              in.a(g[i]);
              in.a();
            }
            g[i] = new b_2();
            in.a(g[i]);
            break;
          }
          // Field 7 (tag 58) is the one singular field here, and a new Value replaces any earlier
          // one rather than merging into it.
          case 58:
            h = new TypeSystem.Value();
            in.a(h);
            break;
          default:
            if (s == null) {
              s = new ArrayList<>(); }
            if (!i.a(s, in, tag)) {
              return this;
            }
            break;
        }
      }
    }
  }





}
