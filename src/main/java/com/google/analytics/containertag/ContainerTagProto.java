/*
 * Nine nested message classes describe a container made of resources, rules, conditions and
 * bindings, and each class has the same four operations. a(b_2) writes fields to an output under
 * fixed field numbers, a() returns the byte size of that output, mergeFrom reads tagged fields
 * from an input, and equals with hashCode compare and hash every field. The writer and the size
 * method must test the same fields under the same conditions, or the size they report will not
 * match what is written. ResourceEntry holds Property entries and a Resource. Property holds a
 * Rule, Rule holds Condition entries, and Resource embeds Pair, Action, Binding and VersionInfo
 * values. Every class also uses the inherited list s: mergeFrom creates it for tags it has no case
 * for, and the writer, size, equals and hashCode all pass it on or compare it.
 */
package com.google.analytics.containertag;

import com.google.analytics.midtier.proto.containertag.TypeSystem;
import com.google.tagmanager.a.a.a_2;
import com.google.tagmanager.a.a.b_2;
import com.google.tagmanager.a.a.c_2;
import com.google.tagmanager.a.a.f;
import com.google.tagmanager.a.a.i;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The interface declares no methods of its own; it only groups the message classes, which callers
 * use as ContainerTagProto.Resource and so on.
 */
public interface ContainerTagProto {

  /**
   * Resource is the largest message: repeated lists under fields 1 to 7, strings under 9, 10, 12
   * and 13, a nested VersionInfo under 14, a float under 15, repeated strings under 16 and 19, an
   * int under 17 and a boolean under 18. No method here uses field numbers 8 or 11.
   */
  public static final class Resource extends c_2 {

    /**
     * Shared zero-length array for an empty list of resources; the list fields below start from
     * the matching constants of their own element types in the same way.
     */
    public static final Resource[] EMPTY = {};
    /**
     * includes and excludes are declared together but sit at opposite ends of the output, includes
     * last under field 19 and excludes first under field 1; mergeFrom appends to both instead of
     * replacing them.
     */
    public String includes[] = i.j;
    public String excludes[] = i.j;

    /**
     * values and pairs are written one nested message per element, as fields 2 and 3.
     */
    public TypeSystem.Value[] values = TypeSystem.Value.a;
    public Pair[] pairs = Pair.EMPTY;
    
    /**
     * rules, actions and exceptions all hold Action elements and differ only in field number, 4, 5
     * and 6, so the list an element lands in depends only on the tag it was read under.
     */
    public Action[] rules = Action.EMPTY;
    public Action[] actions = Action.EMPTY;
    public Action[] exceptions = Action.EMPTY;

    /**
     * bindings is the last nested list, field 7, read under case 58.
     */
    public Binding[] bindings = Binding.EMPTY;

    /**
     * label, description and comment default to the empty string, and the writer and size method
     * treat an empty string as an absent field under 9, 10 and 13.
     */
    public String label = "";
    public String description = "";
    /**
     * sequence defaults to the string "0", not to an empty string; it is written only when it
     * differs from "0", so a default sequence leaves the output and reads back as "0" from this
     * declaration.
     */
    public String sequence = "0";
    public String comment = "";
    /**
     * info stays null until a field-14 entry is read, and the writer, size and equals all treat
     * null as absent.
     */
    public VersionInfo info = null;
    /**
     * weight is written under field 15 only when it is not 0.0f.
     */
    public float weight = 0.0f;
    /**
     * enabled is written under field 18 only when true, so false and absent read back the same.
     */
    public boolean enabled = false;

    /**
     * flags is a repeated string list under field 16 that mergeFrom appends to.
     */
    public String flags[] = i.j;

    /**
     * kind is an int under field 17, written only when non-zero.
     */
    public int kind = 0;

    /**
     * Writes fields in ascending field-number order, 1 through 19, skipping null arrays and
     * scalars equal to their declared defaults; a null array and an empty one both write nothing.
     */
    @Override
    public void a(b_2 output) throws IOException {

      // The counter i and length inlen are reused and reset for each later string array.
      int i = 0;
      String excludes[] = this.excludes;
      int inlen = excludes != null ? excludes.length : 0;
      for (; i < inlen; i++) {
        output.a(1, excludes[i]);
      }

      // Each nested element is written under the same field number in array order, so order
      // survives a write and a later read.
      if (this.values != null) {
        for (TypeSystem.Value element : this.values) {
          output.a(2, element);
        }
      }

      if (this.pairs != null) {
        for (Pair element : this.pairs) {
          output.a(3, element);
        }
      }

      if (this.rules != null) {
        for (Action element : this.rules) {
          output.a(4, element);
        }
      }

      if (this.actions != null) {
        for (Action element : this.actions) {
          output.a(5, element);
        }
      }

      if (this.exceptions != null) {
        for (Action element : this.exceptions) {
          output.a(6, element);
        }
      }

      if (this.bindings != null) {
        for (Binding element : this.bindings) {
          output.a(7, element);
        }
      }

      // label, description and comment must not be null here, because the emptiness test calls
      // equals on the field itself.
      if (!this.label.equals("")) {
        output.a(9, this.label);
      }

      if (!this.description.equals("")) {
        output.a(10, this.description);
      }

      // sequence is compared with "0", its declared default, rather than with the empty string.
      if (!this.sequence.equals("0")) {
        output.a(12, this.sequence);
      }

      if (!this.comment.equals("")) {
        output.a(13, this.comment);
      }

      if (this.info != null) {
        output.a(14, this.info);
      }

      // weight is compared with 0.0f by the primitive != operator.
      if (this.weight != 0.0f) {
        output.a(15, this.weight);
      }

      // Each flag is written separately under field 16, one tag per element.
      String flags[] = this.flags;
      inlen = flags != null ? flags.length : 0;
      for (i = 0; i < inlen; i++) {
        output.a(16, flags[i]);
      }

      if (this.kind != 0) {
        output.a(17, this.kind);
      }

      // A false enabled writes nothing, matching the declared default.
      if (this.enabled != false) {
        output.a(18, this.enabled);
      }

      String includes[] = this.includes;
      inlen = includes != null ? includes.length : 0;
      for (i = 0; i < inlen; i++) {
        output.a(19, includes[i]);
      }

      // The inherited list s and the output go to i.a as the final step, after field 19.
      com.google.tagmanager.a.a.i.a(s, output);
    }

    /**
     * Mirrors the writer branch for branch and returns the total byte count. For the three string
     * lists it sums the one-argument b_2.b over the elements, then adds the tag cost separately as
     * a fixed number of bytes per element.
     */
    @Override
    public int a() {
      int i = 0;
      int size = 0;
      String excludes[] = this.excludes;
      int inlen = excludes != null ? excludes.length : 0;
      if (inlen > 0) {
        int dataSize = 0;
        for (; i < inlen; i++) {
          dataSize += b_2.b(excludes[i]);
        }
        size += dataSize;
        // Field 1 gives a tag value of 1 times 8 plus 2, which is 10, below 128 and so one varint
        // byte; if three excludes have element sizes totalling 15, the field adds 15 + 3 = 18.
        i = inlen * 1;
        size += i;
      }

      // The two-argument b_2.b takes the field number, so unlike the string lists no per-element
      // tag count is added after these loops.
      if (this.values != null) {
        for (TypeSystem.Value element : this.values) {
          size += b_2.b(2, element);
        }
      }

      if (this.pairs != null) {
        for (Pair element : this.pairs) {
          size += b_2.b(3, element);
        }
      }

      if (this.rules != null) {
        for (Action element : this.rules) {
          size += b_2.b(4, element);
        }
      }

      if (this.actions != null) {
        for (Action element : this.actions) {
          size += b_2.b(5, element);
        }
      }

      if (this.exceptions != null) {
        for (Action element : this.exceptions) {
          size += b_2.b(6, element);
        }
      }

      if (this.bindings != null) {
        for (Binding element : this.bindings) {
          size += b_2.b(7, element);
        }
      }

      // Each scalar is counted under exactly the condition the writer uses for it; changing one
      // test without the other makes the size disagree with the output.
      if (!this.label.equals("")) {
        size += b_2.b(9, this.label);
      }

      if (!this.description.equals("")) {
        size += b_2.b(10, this.description);
      }

      if (!this.sequence.equals("0")) {
        size += b_2.b(12, this.sequence);
      }

      if (!this.comment.equals("")) {
        size += b_2.b(13, this.comment);
      }

      if (this.info != null) {
        size += b_2.b(14, this.info);
      }

      if (this.weight != 0.0f) {
        size += b_2.b(15, this.weight);
      }

      String flags[] = this.flags;
      inlen = flags != null ? flags.length : 0;
      if (inlen > 0) {
        i = 0;
        int dataSize = 0;
        for (; i < inlen; i++) {
          dataSize += b_2.b(flags[i]);
        }
        size += dataSize;
        // Field 16 gives a tag value of 16 times 8 plus 2, which is 130, the same value mergeFrom
        // switches on; a varint of 128 or more takes two bytes, so each flag adds two tag bytes.
        i = inlen * 2;
        size += i;
      }

      if (this.kind != 0) {
        size += b_2.b(17, this.kind);
      }

      if (this.enabled != false) {
        size += b_2.b(18, this.enabled);
      }

      String includes[] = this.includes;
      inlen = includes != null ? includes.length : 0;
      if (inlen > 0) {
        i = 0;
        int dataSize = 0;
        for (; i < inlen; i++) {
          dataSize += b_2.b(includes[i]);
        }
        size += dataSize;
        // Field 19 gives a tag value of 154, also two varint bytes, so two bytes per include are
        // added on top of the summed element sizes.
        i = inlen * 2;
        size += i;
      }

      // s contributes its size through i.a(s), matching the writer's last step.
      size += com.google.tagmanager.a.a.i.a(s);

      // The total is stored in the inherited field t as well as returned.
      t = size;
      return size;
    }

    /**
     * Reads tags in a loop until a tag of 0 arrives or i.a returns false for a tag without a case,
     * then returns this. Repeated fields append to what the object holds, while singular fields,
     * the nested info included, are replaced, so merging twice joins the lists and keeps the later
     * scalars. Each case value is the field number times 8 plus a wire type: 2 for strings and
     * nested messages, 0 for ints and booleans, 5 for the float.
     */
    public Resource mergeFrom(a_2 input) throws IOException {
      while (true) {
        // tag is both the switch key and the value handed to i.a when no case matches.
        int tag = input.a();
        switch (tag) {
          default:
            // s is created only when the first tag without a case arrives, so a message read
            // without such tags keeps s null, and equals treats a null s and an empty one as
            // different.
            if (s == null) {
              s = new ArrayList<>();
            }
            // A false result from i.a ends the merge at once, just as tag 0 does.
            if (!i.a(s, input, tag)) {
              return this;
            }
            break;
          case 0:
            return this;
          case 10: {
            // The array grows by arrayLength slots, with the old excludes kept in front: with two
            // excludes held and arrayLength 3, the new array has five slots and indices 2 to 4 are
            // filled.
            int arrayLength = i.a(input, 10);
            // excludes.length is taken without a null check, so excludes must not be null when a
            // field-1 entry is read; the same holds for flags and includes below.
            int i = excludes.length;
            String iarray[] = new String[i + arrayLength];
            System.arraycopy(excludes, 0, iarray, 0, i);
            excludes = iarray;
            // Each element but the last is followed by input.a(), the same call that yields each
            // tag, so the repeated tag between elements is consumed here.
            for (; i < excludes.length - 1; i++) {
              excludes[i] = input.g();
              input.a();
            }
            // The last element is read without a following input.a(), which leaves the next tag
            // for the outer loop's own call.
            excludes[i] = input.g();
            break;
          }
          case 18: {
            int arrayLength = i.a(input, 18);
            // A null values array counts as zero existing elements, and the copy is skipped.
            int i = values == null ? 0 : values.length;
            TypeSystem.Value tmp[] = new TypeSystem.Value[arrayLength + i];
            if (values != null) {
              System.arraycopy(values, 0, tmp, 0, i);
            }
            values = tmp;
            for (; i < values.length - 1; i++) {
              // A fresh TypeSystem.Value is created for each new slot and handed to input.a;
              // pairs, rules, actions, exceptions and bindings below follow the same pattern with
              // their own types.
              values[i] = new TypeSystem.Value();
              input.a(values[i]);
              input.a();
            }
            values[i] = new TypeSystem.Value();
            input.a(values[i]);
            break;
          }
          // Case 26 is field 3, the Pair list.
          case 26: {
            int arrayLength = i.a(input, 26);
            int i = pairs == null ? 0 : pairs.length;
            Pair tmp[] = new Pair[arrayLength + i];
            if (pairs != null) {
              System.arraycopy(pairs, 0, tmp, 0, i);
            }
            pairs = tmp;
            for (; i < pairs.length - 1; i++) {
              pairs[i] = new Pair();
              input.a(pairs[i]);
              input.a();
            }
            pairs[i] = new Pair();
            input.a(pairs[i]);
            break;
          }
          // Case 34 is field 4; rules holds Action elements like the lists under cases 42 and 50.
          case 34: {
            int arrayLength = i.a(input, 34);
            int i = rules == null ? 0 : rules.length;
            Action tmp[] = new Action[arrayLength + i];
            if (rules != null) {
              System.arraycopy(rules, 0, tmp, 0, i);
            }
            rules = tmp;
            for (; i < rules.length - 1; i++) {
              rules[i] = new Action();
              input.a(rules[i]);
              input.a();
            }
            rules[i] = new Action();
            input.a(rules[i]);
            break;
          }
          case 42: {
            int arrayLength = i.a(input, 42);
            int i = actions == null ? 0 : actions.length;
            Action tmp[] = new Action[arrayLength + i];
            if (actions != null) {
              System.arraycopy(actions, 0, tmp, 0, i);
            }
            actions = tmp;
            for (; i < actions.length - 1; i++) {
              actions[i] = new Action();
              input.a(actions[i]);
              input.a();
            }
            actions[i] = new Action();
            input.a(actions[i]);
            break;
          }
          case 50: {
            int arrayLength = i.a(input, 50);
            int i = exceptions == null ? 0 : exceptions.length;
            Action tmp[] = new Action[arrayLength + i];
            if (exceptions != null) {
              System.arraycopy(exceptions, 0, tmp, 0, i);
            }
            exceptions = tmp;
            for (; i < exceptions.length - 1; i++) {
              exceptions[i] = new Action();
              input.a(exceptions[i]);
              input.a();
            }
            exceptions[i] = new Action();
            input.a(exceptions[i]);
            break;
          }
          // Case 58 is field 7, the Binding list.
          case 58: {
            int arrayLength = i.a(input, 58);
            int i = bindings == null ? 0 : bindings.length;
            Binding tmp[] = new Binding[arrayLength + i];
            if (bindings != null) {
              System.arraycopy(bindings, 0, tmp, 0, i);
            }
            bindings = tmp;
            for (; i < bindings.length - 1; i++) {
              bindings[i] = new Binding();
              input.a(bindings[i]);
              input.a();
            }
            bindings[i] = new Binding();
            input.a(bindings[i]);
            break;
          }
          case 74: {
            // A later label replaces an earlier one; description, sequence and comment behave the
            // same way.
            label = input.g();
            break;
          }
          case 82: {
            description = input.g();
            break;
          }
          case 98: {
            sequence = input.g();
            break;
          }
          case 106: {
            comment = input.g();
            break;
          }
          case 114: {
            // info is replaced by a fresh VersionInfo rather than merged into, so when field 14
            // occurs twice only the second occurrence's contents remain.
            info = new VersionInfo();
            input.a(info);
            break;
          }
          // Case 125 is 15 times 8 plus 5, the fixed 32-bit form a float is read in.
          case 125: {
            weight = input.c();
            break;
          }
          case 130: {
            // Case 130 is field 16, the flags list, grown the same way as excludes.
            int arrayLength = i.a(input, 130);
            int i = flags.length;
            String iarray[] = new String[i + arrayLength];
            System.arraycopy(flags, 0, iarray, 0, i);
            flags = iarray;
            for (; i < flags.length - 1; i++) {
              flags[i] = input.g();
              input.a();
            }
            flags[i] = input.g();
            break;
          }
          case 136: {
            // kind and enabled are singular varint fields, so the last occurrence wins.
            kind = input.e();
            break;
          }
          case 144: {
            enabled = input.f();
            break;
          }
          // Case 154 is field 19, the includes list.
          case 154: {
            int arrayLength = i.a(input, 154);
            int i = includes.length;
            String iarray[] = new String[i + arrayLength];
            System.arraycopy(includes, 0, iarray, 0, i);
            includes = iarray;
            for (; i < includes.length - 1; i++) {
              includes[i] = input.g();
              input.a();
            }
            includes[i] = input.g();
            break;
          }
        }
      }
    }

    /**
     * Two resources are equal when every field matches: arrays element by element through
     * Arrays.equals, strings and info through equals with null matching only null, numbers and
     * booleans by primitive comparison, and s by its own equals.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Resource)) {
        return false;
      }
      Resource other = (Resource) o;

      // The else-if chain returns false at the first array that differs, in field order 1 to 7.
      if (!Arrays.equals(excludes, other.excludes)) {
        return false;
      } else if (!Arrays.equals(values, other.values)) {
        return false;
      } else if (!Arrays.equals(pairs, other.pairs)) {
        return false;
      } else if (!Arrays.equals(rules, other.rules)) {
        return false;
      } else if (!Arrays.equals(actions, other.actions)) {
        return false;
      } else if (!Arrays.equals(exceptions, other.exceptions)) {
        return false;
      } else if (!Arrays.equals(bindings, other.bindings)) {
        return false;
      }
      // Each string matches only when both sides are null or both are equal.
      if (label == null) {
        if (other.label != null) {
          return false;
        }
      } else if (!label.equals(other.label)) {
        return false;
      }
      if (description == null) {
        if (other.description != null) {
          return false;
        }
      } else if (!description.equals(other.description)) {
        return false;
      }
      if (sequence == null) {
        if (other.sequence != null) {
          return false;
        }
      } else if (!sequence.equals(other.sequence)) {
        return false;
      }
      if (comment == null) {
        if (other.comment != null) {
          return false;
        }
      } else if (!comment.equals(other.comment)) {
        return false;
      }
      if (info == null) {
        if (other.info != null) {
          return false;
        }
      } else if (!info.equals(other.info)) {
        return false;
      }
      if (weight != other.weight) {
        return false;
      }
      if (enabled != other.enabled) {
        return false;
      }
      if (!Arrays.equals(flags, other.flags)) {
        return false;
      }
      if (kind != other.kind) {
        return false;
      }
      if (!Arrays.equals(includes, other.includes)) {
        return false;
      }
      // s takes part in equality, so two resources that differ only in what s holds are not equal.
      if (s == null) {
        if (other.s != null) {
          return false;
        }
      } else if (!s.equals(other.s)) {
        return false;
      }
      return true;
    }

    /**
     * Forwards to mergeFrom, so both entry points read the same way and return this same object
     * through the f return type.
     */
    @Override
    public f b(a_2 input) throws IOException {
      return mergeFrom(input);
    }

    /**
     * Folds fields into a running value that starts at 17 and is multiplied by 31 before each
     * addition; each array adds one step per element, and a null array adds one bare multiply.
     * Every field that equals compares is hashed here, though includes is hashed first rather than
     * last.
     */
    @Override
    public int hashCode() {
      int result = 17;
      String includes[] = this.includes;
      if (includes != null) {
        for (int i = 0; i < includes.length; i++) {
          result = 31 * result + (includes[i] == null ? 0 : includes[i].hashCode());
        }
      } else {
        // A null includes turns 17 into 31 * 17 = 527, while an empty includes leaves 17
        // unchanged, so null and empty hash differently.
        result = 31 * result;
      }
      String excludes[] = this.excludes;
      if (excludes != null) {
        for (int i = 0; i < excludes.length; i++) {
          result = 31 * result + (excludes[i] == null ? 0 : excludes[i].hashCode());
        }
      } else {
        result = 31 * result;
      }
      if (values != null) {
        for (int i = 0; i < values.length; i++) {
          result = 31 * result + (values[i] == null ? 0 : values[i].hashCode());
        }
      } else {
        result = 31 * result;
      }
      if (pairs != null) {
        for (int i = 0; i < pairs.length; i++) {
          result = 31 * result + (pairs[i] == null ? 0 : pairs[i].hashCode());
        }
      } else {
        result = 31 * result;
      }
      if (rules != null) {
        for (int i = 0; i < rules.length; i++) {
          result = 31 * result + (rules[i] == null ? 0 : rules[i].hashCode());
        }
      } else {
        result = 31 * result;
      }
      if (actions != null) {
        for (int i = 0; i < actions.length; i++) {
          result = 31 * result + (actions[i] == null ? 0 : actions[i].hashCode());
        }
      } else {
        result = 31 * result;
      }
      if (exceptions != null) {
        for (int i = 0; i < exceptions.length; i++) {
          result = 31 * result + (exceptions[i] == null ? 0 : exceptions[i].hashCode());
        }
      } else {
        result = 31 * result;
      }
      if (bindings != null) {
        for (int i = 0; i < bindings.length; i++) {
          result = 31 * result + (bindings[i] == null ? 0 : bindings[i].hashCode());
        }
      } else {
        result = 31 * result;
      }
      result = 31 * result + (label == null ? 0 : label.hashCode());
      result = 31 * result + (description == null ? 0 : description.hashCode());
      result = 31 * result + (sequence == null ? 0 : sequence.hashCode());
      result = 31 * result + (comment == null ? 0 : comment.hashCode());
      result = 31 * result + (info == null ? 0 : info.hashCode());
      // floatToIntBits turns the weight into its raw bit pattern so it can be added as an int.
      result = 31 * result + Float.floatToIntBits(weight);
      // Booleans add 1 for true and 2 for false, so a false value still changes the result.
      result = 31 * result + (enabled ? 1 : 2);
      String flags[] = this.flags;
      if (flags != null) {
        for (int i = 0; i < flags.length; i++) {
          result = 31 * result + (flags[i] == null ? 0 : flags[i].hashCode());
        }
      } else {
        result = 31 * result;
      }
      result = 31 * result + kind;
      // A null s adds 0; otherwise the list's own hash is added last.
      result = 31 * result + (s == null ? 0 : s.hashCode());
      return result;
    }

  }

  /**
   * VersionInfo holds three ints, mode under field 1 with default 1 and low and high under fields
   * 2 and 3 with default 0; Resource embeds it as field 14.
   */
  public static final class VersionInfo extends c_2 {

    public static final VersionInfo[] EMPTY = {};
    /**
     * mode is limited to 1, 2 or 3 only when read; the writer and size method write whatever value
     * a caller assigns.
     */
    public int mode = 1;

    public int low = 0;
    public int high = 0;

    /**
     * Each int is written only when it differs from its declared default, then s goes to i.a.
     */
    @Override
    public void a(b_2 output) throws IOException {

      if (this.mode != 1) {
        output.a(1, this.mode);
      }

      if (this.low != 0) {
        output.a(2, this.low);
      }

      if (this.high != 0) {
        output.a(3, this.high);
      }

      i.a(s, output);
    }

    /**
     * Counts the same three fields under the same default checks as the writer, adds i.a(s), and
     * stores the total in t.
     */
    @Override
    public int a() {
      int size = 0;
      if (this.mode != 1) {
        size += b_2.b(1, this.mode);
      }

      if (this.low != 0) {
        size += b_2.b(2, this.low);
      }

      if (this.high != 0) {
        size += b_2.b(3, this.high);
      }

      size += i.a(s);

      t = size;
      return size;
    }

    /**
     * Cases 8, 16 and 24 are fields 1, 2 and 3 in varint form; all three are singular, so a
     * repeated field keeps its last value.
     */
    public VersionInfo mergeFrom(a_2 input) throws IOException {
      while (true) {
        int tag = input.a();
        switch (tag) {
          default:
            if (s == null) {
              s = new ArrayList<>();
            }
            if (!i.a(s, input, tag)) {
              return this;
            }
            break;
          case 0:
            return this;
          case 8: {
            // A value read as 2 sets mode to 2, while 0 or 7 set it to 1, the value the writer
            // treats as absent.
            int x = input.e();
            // Unknown modes fall back to the default.
            switch (x) {
              default:
                  mode = 1;
                  break;
              case 1:
              case 2:
              case 3:
                mode = x;
                break;
             }
             break;
          }
          case 16: {
            // low and high take any int, with no range check.
            low = input.e();
            break;
          }
          case 24: {
            high = input.e();
            break;
          }
        }
      }
    }

    /**
     * All three ints and s must match.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof VersionInfo)) {
        return false;
      }
      VersionInfo other = (VersionInfo) o;
      if (mode != other.mode) {
        return false;
      }
      if (low != other.low) {
        return false;
      }
      if (high != other.high) {
        return false;
      }
      if (s == null) {
        if (other.s != null) {
          return false;
        }
      } else if (!s.equals(other.s)) {
        return false;
      }
      return true;
    }

    @Override
    public f b(a_2 input) throws IOException {
      return mergeFrom(input);
    }

    /**
     * Folds mode, low, high and the hash of s in that order, starting from 17 with a factor of 31.
     */
    @Override
    public int hashCode() {
      int result = 17;
      result = 31 * result + mode;
      result = 31 * result + low;
      result = 31 * result + high;
      result = 31 * result + (s == null ? 0 : s.hashCode());
      return result;
    }

  }

  /**
   * Binding carries ten int lists under fields 1 to 10 in declaration order, each element written
   * under its own tag. mergeFrom appends to them under cases 8 to 80 in steps of 8, the varint
   * form of each field number.
   */
  public static final class Binding extends c_2 {

    public static final Binding[] EMPTY = {};
    /**
     * These arrays are read with .length and no null check in mergeFrom, so they must not be null
     * when their field arrives.
     */
    public int keys[] = i.e;
    public int paths[] = i.e;
    public int hosts[] = i.e;
    public int ports[] = i.e;
    public int masks[] = i.e;
    public int tokens[] = i.e;
    public int flags[] = i.e;
    public int bits[] = i.e;
    public int indexes[] = i.e;
    public int offsets[] = i.e;

    /**
     * Writes all ten lists in field order, one tag and value per element, followed by s.
     */
    @Override
    public void a(b_2 output) throws IOException {

      // One counter i serves all ten loops and is reset before each.
      int i = 0;
      int keys[] = this.keys;
      int inlen = keys != null ? keys.length : 0;
      for (; i < inlen; i++) {
        output.a(1, keys[i]);
      }

      int paths[] = this.paths;
      inlen = paths != null ? paths.length : 0;
      for (i = 0; i < inlen; i++) {
        output.a(2, paths[i]);
      }

      int hosts[] = this.hosts;
      inlen = hosts != null ? hosts.length : 0;
      for (i = 0; i < inlen; i++) {
        output.a(3, hosts[i]);
      }

      int ports[] = this.ports;
      inlen = ports != null ? ports.length : 0;
      for (i = 0; i < inlen; i++) {
        output.a(4, ports[i]);
      }

      int masks[] = this.masks;
      inlen = masks != null ? masks.length : 0;
      for (i = 0; i < inlen; i++) {
        output.a(5, masks[i]);
      }

      int tokens[] = this.tokens;
      inlen = tokens != null ? tokens.length : 0;
      for (i = 0; i < inlen; i++) {
        output.a(6, tokens[i]);
      }

      int flags[] = this.flags;
      inlen = flags != null ? flags.length : 0;
      for (i = 0; i < inlen; i++) {
        output.a(7, flags[i]);
      }

      int bits[] = this.bits;
      inlen = bits != null ? bits.length : 0;
      for (i = 0; i < inlen; i++) {
        output.a(8, bits[i]);
      }

      int indexes[] = this.indexes;
      inlen = indexes != null ? indexes.length : 0;
      for (i = 0; i < inlen; i++) {
        output.a(9, indexes[i]);
      }

      int offsets[] = this.offsets;
      inlen = offsets != null ? offsets.length : 0;
      for (i = 0; i < inlen; i++) {
        output.a(10, offsets[i]);
      }

      com.google.tagmanager.a.a.i.a(s, output);
    }

    /**
     * Each of the ten arrays adds the summed one-argument sizes of its elements plus one tag byte
     * per element, since the largest tag value, 10 times 8 or 80, is below 128.
     */
    @Override
    public int a() {
      int i = 0;
      int size = 0;
      int data[] = this.keys;
      int inlen = data != null ? data.length : 0;
      if (inlen > 0) {
        int dataSize = 0;
        for (; i < inlen; i++) {
          dataSize += b_2.b(data[i]);
        }
        size += dataSize;
        // For example, two keys whose element sizes total 2 add 2 + 2 = 4 bytes.
        i = inlen * 1;
        size += i;
      }

      int data2[] = this.paths;
      inlen = data2 != null ? data2.length : 0;
      if (inlen > 0) {
        i = 0;
        int dataSize = 0;
        for (; i < inlen; i++) {
          dataSize += b_2.b(data2[i]);
        }
        size += dataSize;
        i = inlen * 1;
        size += i;
      }

      int data3[] = this.hosts;
      inlen = data3 != null ? data3.length : 0;
      if (inlen > 0) {
        i = 0;
        int dataSize = 0;
        for (; i < inlen; i++) {
          dataSize += b_2.b(data3[i]);
        }
        size += dataSize;
        i = inlen * 1;
        size += i;
      }

      int data4[] = this.ports;
      inlen = data4 != null ? data4.length : 0;
      if (inlen > 0) {
        i = 0;
        int dataSize = 0;
        for (; i < inlen; i++) {
          dataSize += b_2.b(data4[i]);
        }
        size += dataSize;
        i = inlen * 1;
        size += i;
      }

      int data5[] = this.masks;
      inlen = data5 != null ? data5.length : 0;
      if (inlen > 0) {
        i = 0;
        int dataSize = 0;
        for (; i < inlen; i++) {
          dataSize += b_2.b(data5[i]);
        }
        size += dataSize;
        i = inlen * 1;
        size += i;
      }

      int data6[] = this.tokens;
      inlen = data6 != null ? data6.length : 0;
      if (inlen > 0) {
        i = 0;
        int dataSize = 0;
        for (; i < inlen; i++) {
          dataSize += b_2.b(data6[i]);
        }
        size += dataSize;
        i = inlen * 1;
        size += i;
      }

      int data7[] = this.flags;
      inlen = data7 != null ? data7.length : 0;
      if (inlen > 0) {
        i = 0;
        int dataSize = 0;
        for (; i < inlen; i++) {
          dataSize += b_2.b(data7[i]);
        }
        size += dataSize;
        i = inlen * 1;
        size += i;
      }

      int data8[] = this.bits;
      inlen = data8 != null ? data8.length : 0;
      if (inlen > 0) {
        i = 0;
        int dataSize = 0;
        for (; i < inlen; i++) {
          dataSize += b_2.b(data8[i]);
        }
        size += dataSize;
        i = inlen * 1;
        size += i;
      }

      int data9[] = this.indexes;
      inlen = data9 != null ? data9.length : 0;
      if (inlen > 0) {
        i = 0;
        int dataSize = 0;
        for (; i < inlen; i++) {
          dataSize += b_2.b(data9[i]);
        }
        size += dataSize;
        i = inlen * 1;
        size += i;
      }

      int data10[] = this.offsets;
      inlen = data10 != null ? data10.length : 0;
      if (inlen > 0) {
        i = 0;
        int dataSize = 0;
        for (; i < inlen; i++) {
          dataSize += b_2.b(data10[i]);
        }
        size += dataSize;
        i = inlen * 1;
        size += i;
      }

      // The ten lists are followed by the size of s, as in the writer.
      size += com.google.tagmanager.a.a.i.a(s);

      t = size;
      return size;
    }

    /**
     * Every case grows its array by arrayLength and fills the new tail with ints read through
     * input.e(), calling input.a() between elements as Resource does for its lists.
     */
    public Binding mergeFrom(a_2 input) throws IOException {
      while (true) {
        int tag = input.a();
        switch (tag) {
          default:
            if (s == null) {
              s = new ArrayList<>();
            }
            if (!i.a(s, input, tag)) {
              return this;
            }
            break;
          case 0:
            return this;
          case 8: {
            // With keys holding {5} and arrayLength 2, keys becomes three long, keeps 5 at index
            // 0, and takes the new values at indices 1 and 2.
            int arrayLength = i.a(input, 8);
            int i = keys.length;
            int iarray[] = new int[i + arrayLength];
            System.arraycopy(keys, 0, iarray, 0, i);
            keys = iarray;
            for (; i < keys.length - 1; i++) {
              keys[i] = input.e();
              input.a();
            }
            keys[i] = input.e();
            break;
          }
          case 16: {
            int arrayLength = i.a(input, 16);
            int i = paths.length;
            int iarray[] = new int[i + arrayLength];
            System.arraycopy(paths, 0, iarray, 0, i);
            paths = iarray;
            for (; i < paths.length - 1; i++) {
              paths[i] = input.e();
              input.a();
            }
            paths[i] = input.e();
            break;
          }
          case 24: {
            int arrayLength = i.a(input, 24);
            int i = hosts.length;
            int iarray[] = new int[i + arrayLength];
            System.arraycopy(hosts, 0, iarray, 0, i);
            hosts = iarray;
            for (; i < hosts.length - 1; i++) {
              hosts[i] = input.e();
              input.a();
            }
            hosts[i] = input.e();
            break;
          }
          case 32: {
            int arrayLength = i.a(input, 32);
            int i = ports.length;
            int iarray[] = new int[i + arrayLength];
            System.arraycopy(ports, 0, iarray, 0, i);
            ports = iarray;
            for (; i < ports.length - 1; i++) {
              ports[i] = input.e();
              input.a();
            }
            ports[i] = input.e();
            break;
          }
          case 40: {
            int arrayLength = i.a(input, 40);
            int i = masks.length;
            int iarray[] = new int[i + arrayLength];
            System.arraycopy(masks, 0, iarray, 0, i);
            masks = iarray;
            for (; i < masks.length - 1; i++) {
              masks[i] = input.e();
              input.a();
            }
            masks[i] = input.e();
            break;
          }
          case 48: {
            int arrayLength = i.a(input, 48);
            int i = tokens.length;
            int iarray[] = new int[i + arrayLength];
            System.arraycopy(tokens, 0, iarray, 0, i);
            tokens = iarray;
            for (; i < tokens.length - 1; i++) {
              tokens[i] = input.e();
              input.a();
            }
            tokens[i] = input.e();
            break;
          }
          case 56: {
            int arrayLength = i.a(input, 56);
            int i = flags.length;
            int iarray[] = new int[i + arrayLength];
            System.arraycopy(flags, 0, iarray, 0, i);
            flags = iarray;
            for (; i < flags.length - 1; i++) {
              flags[i] = input.e();
              input.a();
            }
            flags[i] = input.e();
            break;
          }
          case 64: {
            int arrayLength = i.a(input, 64);
            int i = bits.length;
            int iarray[] = new int[i + arrayLength];
            System.arraycopy(bits, 0, iarray, 0, i);
            bits = iarray;
            for (; i < bits.length - 1; i++) {
              bits[i] = input.e();
              input.a();
            }
            bits[i] = input.e();
            break;
          }
          case 72: {
            int arrayLength = i.a(input, 72);
            int i = indexes.length;
            int iarray[] = new int[i + arrayLength];
            System.arraycopy(indexes, 0, iarray, 0, i);
            indexes = iarray;
            for (; i < indexes.length - 1; i++) {
              indexes[i] = input.e();
              input.a();
            }
            indexes[i] = input.e();
            break;
          }
          case 80: {
            int arrayLength = i.a(input, 80);
            int i = offsets.length;
            int iarray[] = new int[i + arrayLength];
            System.arraycopy(offsets, 0, iarray, 0, i);
            offsets = iarray;
            for (; i < offsets.length - 1; i++) {
              offsets[i] = input.e();
              input.a();
            }
            offsets[i] = input.e();
            break;
          }
        }
      }
    }

    /**
     * Compares the ten arrays in declaration order with Arrays.equals, so length and element order
     * both matter, then s.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Binding)) {
        return false;
      }
      Binding other = (Binding) o;

      if (!Arrays.equals(keys, other.keys)) {
        return false;
      } else if (!Arrays.equals(paths, other.paths)) {
        return false;
      } else if (!Arrays.equals(hosts, other.hosts)) {
        return false;
      } else if (!Arrays.equals(ports, other.ports)) {
        return false;
      } else if (!Arrays.equals(masks, other.masks)) {
        return false;
      } else if (!Arrays.equals(tokens, other.tokens)) {
        return false;
      } else if (!Arrays.equals(flags, other.flags)) {
        return false;
      } else if (!Arrays.equals(bits, other.bits)) {
        return false;
      } else if (!Arrays.equals(indexes, other.indexes)) {
        return false;
      } else if (!Arrays.equals(offsets, other.offsets)) {
        return false;
      }
      if (s == null) {
        if (other.s != null) {
          return false;
        }
      } else if (!s.equals(other.s)) {
        return false;
      }
      return true;
    }

    @Override
    public f b(a_2 input) throws IOException {
      return mergeFrom(input);
    }

    /**
     * Each int element is added directly after the multiply by 31; a null array adds one bare
     * multiply and an empty one adds nothing.
     */
    @Override
    public int hashCode() {
      int result = 17;
      int keys[] = this.keys;
      if (keys != null) {
        for (int i = 0; i < keys.length; i++) {
          result = 31 * result + keys[i];
        }
      } else {
        result = 31 * result;
      }
      int paths[] = this.paths;
      if (paths != null) {
        for (int i = 0; i < paths.length; i++) {
          result = 31 * result + paths[i];
        }
      } else {
        result = 31 * result;
      }
      int hosts[] = this.hosts;
      if (hosts != null) {
        for (int i = 0; i < hosts.length; i++) {
          result = 31 * result + hosts[i];
        }
      } else {
        result = 31 * result;
      }
      int ports[] = this.ports;
      if (ports != null) {
        for (int i = 0; i < ports.length; i++) {
          result = 31 * result + ports[i];
        }
      } else {
        result = 31 * result;
      }
      int masks[] = this.masks;
      if (masks != null) {
        for (int i = 0; i < masks.length; i++) {
          result = 31 * result + masks[i];
        }
      } else {
        result = 31 * result;
      }
      int tokens[] = this.tokens;
      if (tokens != null) {
        for (int i = 0; i < tokens.length; i++) {
          result = 31 * result + tokens[i];
        }
      } else {
        result = 31 * result;
      }
      int flags[] = this.flags;
      if (flags != null) {
        for (int i = 0; i < flags.length; i++) {
          result = 31 * result + flags[i];
        }
      } else {
        result = 31 * result;
      }
      int bits[] = this.bits;
      if (bits != null) {
        for (int i = 0; i < bits.length; i++) {
          result = 31 * result + bits[i];
        }
      } else {
        result = 31 * result;
      }
      int indexes[] = this.indexes;
      if (indexes != null) {
        for (int i = 0; i < indexes.length; i++) {
          result = 31 * result + indexes[i];
        }
      } else {
        result = 31 * result;
      }
      int offsets[] = this.offsets;
      if (offsets != null) {
        for (int i = 0; i < offsets.length; i++) {
          result = 31 * result + offsets[i];
        }
      } else {
        result = 31 * result;
      }
      // s is hashed last, contributing 0 when null.
      result = 31 * result + (s == null ? 0 : s.hashCode());
      return result;
    }

  }

  /**
   * Action holds inverted under field 1, type under 2, the ids list under 3, priority under 4 and
   * optional under 6; no method here uses field 5.
   */
  public static final class Action extends c_2 {

    public static final Action[] EMPTY = {};
    public int[] ids = i.e;
    /**
     * type has no default check in the writer or size method, so field 2 is always emitted, even
     * when it is 0.
     */
    public int type = 0;

    /**
     * priority is written only when non-zero.
     */
    public int priority = 0;

    /**
     * Both booleans are written only when true.
     */
    public boolean optional = false;
    public boolean inverted = false;

    /**
     * Writes in field-number order: inverted, type, each id, priority, optional, then s.
     */
    @Override
    public void a(b_2 output) throws IOException {

      if (this.inverted != false) {
        output.a(1, this.inverted);
      }

      // This is the one unconditional write in Action, and the size method counts it
      // unconditionally as well.
      output.a(2, this.type);

      int[] ids = this.ids;
      int inlen = ids != null ? ids.length : 0;
      for (int i = 0; i < inlen; i++) {
        output.a(3, ids[i]);
      }

      if (this.priority != 0) {
        output.a(4, this.priority);
      }

      if (this.optional != false) {
        output.a(6, this.optional);
      }

      i.a(s, output);
    }

    /**
     * Mirrors the writer, including the unconditional type, and stores the total in t.
     */
    @Override
    public int a() {
      int i = 0;
      int size = 0;
      if (this.inverted != false) {
        size += b_2.b(1, this.inverted);
      }

      size += b_2.b(2, this.type);

      int[] data = this.ids;
      int inlen = data != null ? data.length : 0;
      if (inlen > 0) {
        int dataSize = 0;
        for (; i < inlen; i++) {
          dataSize += b_2.b(data[i]);
        }
        size += dataSize;
        // The ids tag value is 3 times 8, or 24, one byte, so each id adds one tag byte: four ids
        // with element sizes totalling 6 add 10.
        i = inlen * 1;
        size += i;
      }

      if (this.priority != 0) {
        size += b_2.b(4, this.priority);
      }

      if (this.optional != false) {
        size += b_2.b(6, this.optional);
      }

      size += com.google.tagmanager.a.a.i.a(s);

      t = size;
      return size;
    }

    /**
     * Cases 8, 16, 24, 32 and 48 are fields 1, 2, 3, 4 and 6 times 8. Only ids is repeated and
     * appended to; the other fields keep their last value.
     */
    public Action mergeFrom(a_2 input) throws IOException {
      while (true) {
        int tag = input.a();
        switch (tag) {
          default:
            if (s == null) {
              s = new ArrayList<>();
            }
            if (!i.a(s, input, tag)) {
              return this;
            }
            break;
          case 0:
            return this;
          case 8: {
            inverted = input.f();
            break;
          }
          case 16: {
            type = input.e();
            break;
          }
          case 24: {
            int arrayLength = i.a(input, 24);
            // ids.length is taken without a null check, so ids must not be null when field 3
            // arrives.
            int i = ids.length;
            int iarray[] = new int[i + arrayLength];
            System.arraycopy(ids, 0, iarray, 0, i);
            ids = iarray;
            for (; i < ids.length - 1; i++) {
              ids[i] = input.e();
              input.a();
            }
            ids[i] = input.e();
            break;
          }
          case 32: {
            priority = input.e();
            break;
          }
          case 48: {
            optional = input.f();
            break;
          }
        }
      }
    }

    /**
     * ids are compared element by element, then the four scalars and s.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Action)) {
        return false;
      }
      Action other = (Action) o;

      if (!Arrays.equals(ids, other.ids)) {
        return false;
      }
      if (type != other.type) {
        return false;
      }
      if (priority != other.priority) {
        return false;
      }
      if (optional != other.optional) {
        return false;
      }
      if (inverted != other.inverted) {
        return false;
      }
      if (s == null) {
        if (other.s != null) {
          return false;
        }
      } else if (!s.equals(other.s)) {
        return false;
      }
      return true;
    }

    @Override
    public f b(a_2 input) throws IOException {
      return mergeFrom(input);
    }

    /**
     * Folds ids first, then type, priority, optional and inverted, then s.
     */
    @Override
    public int hashCode() {
      int result = 17;
      int ids[] = this.ids;
      if (ids != null) {
        for (int i = 0; i < ids.length; i++) {
          result = 31 * result + ids[i];
        }
      } else {
        result = 31 * result;
      }
      result = 31 * result + type;
      result = 31 * result + priority;
      // Each boolean adds 1 when true and 2 when false.
      result = 31 * result + (optional ? 1 : 2);
      result = 31 * result + (inverted ? 1 : 2);
      result = 31 * result + (s == null ? 0 : s.hashCode());
      return result;
    }

  }

  /**
   * Condition holds a string name under field 1, long startIndex, endIndex and offset under fields
   * 2, 3 and 5, and a boolean negated under field 4; Rule holds Condition entries.
   */
  public static final class Condition extends c_2 {

    public static final Condition[] EMPTY = {};
    /**
     * name must not be null when written, because the emptiness test calls equals on it.
     */
    public String name = "";
    public long startIndex = 0L;

    /**
     * endIndex defaults to 2147483647, the largest int value, held in a long; it is written only
     * when it differs, so a reader sees this default when field 3 is absent.
     */
    public long endIndex = 2147483647L;
    public boolean negated = false;
    public long offset = 0L;

    /**
     * Writes each field only when it differs from its declared default, in field order, then s.
     */
    @Override
    public void a(b_2 output) throws IOException {

      if (!this.name.equals("")) {
        output.a(1, this.name);
      }

      if (this.startIndex != 0L) {
        output.a(2, this.startIndex);
      }

      // Comparing with 2147483647L rather than 0 keeps the writer in line with the declared
      // default of endIndex.
      if (this.endIndex != 2147483647L) {
        output.a(3, this.endIndex);
      }

      if (this.negated != false) {
        output.a(4, this.negated);
      }

      if (this.offset != 0L) {
        output.a(5, this.offset);
      }

      i.a(s, output);
    }

    /**
     * Counts the same fields under the same checks as the writer and stores the total in t.
     */
    @Override
    public int a() {
      int size = 0;
      if (!this.name.equals("")) {
        size += b_2.b(1, this.name);
      }

      if (this.startIndex != 0L) {
        size += b_2.b(2, this.startIndex);
      }

      if (this.endIndex != 2147483647L) {
        size += b_2.b(3, this.endIndex);
      }

      if (this.negated != false) {
        size += b_2.b(4, this.negated);
      }

      if (this.offset != 0L) {
        size += b_2.b(5, this.offset);
      }

      size += i.a(s);

      t = size;
      return size;
    }

    /**
     * Every field is singular, so a repeated tag overwrites and the last occurrence wins.
     */
    public Condition mergeFrom(a_2 input) throws IOException {
      while (true) {
        int tag = input.a();
        switch (tag) {
          default:
            if (s == null) {
              s = new ArrayList<>();
            }
            if (!i.a(s, input, tag)) {
              return this;
            }
            break;
          case 0:
            return this;
          case 10: {
            name = input.g();
            break;
          }
          case 16: {
            // The three long fields are all read through input.d().
            startIndex = input.d();
            break;
          }
          case 24: {
            endIndex = input.d();
            break;
          }
          case 32: {
            negated = input.f();
            break;
          }
          case 40: {
            offset = input.d();
            break;
          }
        }
      }
    }

    /**
     * Matches name with null matching only null, then the two indexes, negated, offset and s.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Condition)) {
        return false;
      }
      Condition other = (Condition) o;
      if (name == null) {
        if (other.name != null) {
          return false;
        }
      } else if (!name.equals(other.name)) {
        return false;
      }
      
      if (startIndex != other.startIndex) {
        return false;
      }
      
      if (endIndex != other.endIndex) {
        return false;
      }

      if (negated != other.negated) {
        return false;
      }
      if (offset != other.offset) {
        return false;
      }
      if (s == null) {
        if (other.s != null) {
          return false;
        }
      } else if (!s.equals(other.s)) {
        return false;
      }
      return true;
    }

    @Override
    public f b(a_2 input) throws IOException {
      return mergeFrom(input);
    }

    /**
     * Each long is folded to an int by xoring its high 32 bits onto its low bits before the cast.
     */
    @Override
    public int hashCode() {
      int result = 17;
      result = 31 * result + (name == null ? 0 : name.hashCode());
      // For example, the default endIndex 2147483647 has no high bits, so it contributes
      // 2147483647 itself.
      result = 31 * result + (int) (startIndex ^ (startIndex >>> 32));
      result = 31 * result + (int) (endIndex ^ (endIndex >>> 32));
      result = 31 * result + (negated ? 1 : 2);
      result = 31 * result + (int) (offset ^ (offset >>> 32));
      result = 31 * result + (s == null ? 0 : s.hashCode());
      return result;
    }

  }

  /**
   * Rule groups two lists of TypeSystem.Value, under fields 1 and 2, with a list of Condition
   * under field 3; Property embeds one Rule as its field 3.
   */
  public static final class Rule extends c_2 {

    public static final Rule[] EMPTY = {};
    public TypeSystem.Value[] positives = TypeSystem.Value.a;
    public TypeSystem.Value[] negatives = TypeSystem.Value.a;
    public Condition[] conditions = Condition.EMPTY;

    /**
     * Writes each list element by element in array order, so order survives a write and a later
     * read; a null list writes nothing.
     */
    @Override
    public void a(b_2 output) throws IOException {

      if (this.positives != null) {
        for (TypeSystem.Value element : this.positives) {
          output.a(1, element);
        }
      }

      if (this.negatives != null) {
        for (TypeSystem.Value element : this.negatives) {
          output.a(2, element);
        }
      }

      if (this.conditions != null) {
        for (Condition element : this.conditions) {
          output.a(3, element);
        }
      }

      i.a(s, output);
    }

    /**
     * The two-argument b_2.b takes each field number, so no separate tag bytes are added.
     */
    @Override
    public int a() {
      int size = 0;
      if (this.positives != null) {
        for (TypeSystem.Value element : this.positives) {
          size += b_2.b(1, element);
        }
      }

      if (this.negatives != null) {
        for (TypeSystem.Value element : this.negatives) {
          size += b_2.b(2, element);
        }
      }

      if (this.conditions != null) {
        for (Condition element : this.conditions) {
          size += b_2.b(3, element);
        }
      }

      size += i.a(s);

      t = size;
      return size;
    }

    /**
     * Each of the three cases appends after the existing elements, and a null list counts as
     * empty.
     */
    public Rule mergeFrom(a_2 input) throws IOException {
      while (true) {
        int tag = input.a();
        switch (tag) {
          default:
            if (s == null) {
              s = new ArrayList<>();
            }
            if (!i.a(s, input, tag)) {
              return this;
            }
            break;
          case 0:
            return this;
          case 10: {
            int arrayLength = i.a(input, 10);
            // With one positive held and arrayLength 2, positives grows to three and slots 1 and 2
            // get fresh TypeSystem.Value objects.
            int i = positives == null ? 0 : positives.length;
            TypeSystem.Value tmp[] = new TypeSystem.Value[arrayLength + i];
            if (positives != null) {
              System.arraycopy(positives, 0, tmp, 0, i);
            }
            positives = tmp;
            for (; i < positives.length - 1; i++) {
              positives[i] = new TypeSystem.Value();
              input.a(positives[i]);
              input.a();
            }
            positives[i] = new TypeSystem.Value();
            input.a(positives[i]);
            break;
          }
          case 18: {
            int arrayLength = i.a(input, 18);
            int i = negatives == null ? 0 : negatives.length;
            TypeSystem.Value tmp[] = new TypeSystem.Value[arrayLength + i];
            if (negatives != null) {
              System.arraycopy(negatives, 0, tmp, 0, i);
            }
            negatives = tmp;
            for (; i < negatives.length - 1; i++) {
              negatives[i] = new TypeSystem.Value();
              input.a(negatives[i]);
              input.a();
            }
            negatives[i] = new TypeSystem.Value();
            input.a(negatives[i]);
            break;
          }
          case 26: {
            int arrayLength = i.a(input, 26);
            int i = conditions == null ? 0 : conditions.length;
            Condition tmp[] = new Condition[arrayLength + i];
            if (conditions != null) {
              System.arraycopy(conditions, 0, tmp, 0, i);
            }
            conditions = tmp;
            for (; i < conditions.length - 1; i++) {
              conditions[i] = new Condition();
              input.a(conditions[i]);
              input.a();
            }
            conditions[i] = new Condition();
            input.a(conditions[i]);
            break;
          }
        }
      }
    }

    /**
     * The three lists are compared element by element with Arrays.equals, then s.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Rule)) {
        return false;
      }
      Rule other = (Rule) o;

      if (!Arrays.equals(positives, other.positives)) {
        return false;
      } else if (!Arrays.equals(negatives, other.negatives)) {
        return false;
      } else if (!Arrays.equals(conditions, other.conditions)) {
        return false;
      }
      if (s == null) {
        if (other.s != null) {
          return false;
        }
      } else if (!s.equals(other.s)) {
        return false;
      }
      return true;
    }

    @Override
    public f b(a_2 input) throws IOException {
      return mergeFrom(input);
    }

    /**
     * A null list adds one bare multiply by 31 and an empty list adds nothing, so the two hash
     * differently.
     */
    @Override
    public int hashCode() {
      int result = 17;
      if (positives != null) {
        for (int i = 0; i < positives.length; i++) {
          result = 31 * result + (positives[i] == null ? 0 : positives[i].hashCode());
        }
      } else {
        result = 31 * result;
      }
      if (negatives != null) {
        for (int i = 0; i < negatives.length; i++) {
          result = 31 * result + (negatives[i] == null ? 0 : negatives[i].hashCode());
        }
      } else {
        result = 31 * result;
      }
      if (conditions != null) {
        for (int i = 0; i < conditions.length; i++) {
          result = 31 * result + (conditions[i] == null ? 0 : conditions[i].hashCode());
        }
      } else {
        result = 31 * result;
      }
      result = 31 * result + (s == null ? 0 : s.hashCode());
      return result;
    }

  }

  /**
   * Pair holds two ints, key under field 1 and value under field 2; Resource holds Pair elements
   * under its field 3.
   */
  public static final class Pair extends c_2 {

    public static final Pair[] EMPTY = {};
    public int key = 0;

    public int value = 0;

    /**
     * Both ints are written every time, even when 0, unlike most scalars in this file.
     */
    @Override
    public void a(b_2 output) throws IOException {

      output.a(1, this.key);

      output.a(2, this.value);

      i.a(s, output);
    }

    /**
     * Counts both fields unconditionally to match the writer, then adds s.
     */
    @Override
    public int a() {
      int size = 0;
      size += b_2.b(1, this.key);

      size += b_2.b(2, this.value);

      size += i.a(s);

      t = size;
      return size;
    }

    /**
     * Cases 8 and 16 are fields 1 and 2; a repeated key or value overwrites the earlier one.
     */
    public Pair mergeFrom(a_2 input) throws IOException {
      while (true) {
        int tag = input.a();
        switch (tag) {
          default:
            if (s == null) {
              s = new ArrayList<>();
            }
            if (!i.a(s, input, tag)) {
              return this;
            }
            break;
          case 0:
            return this;
          case 8: {
            key = input.e();
            break;
          }
          case 16: {
            value = input.e();
            break;
          }
        }
      }
    }

    /**
     * key and value must both match before s is compared.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Pair)) {
        return false;
      }
      Pair other = (Pair) o;

      if (key != other.key) {
        return false;
      } else if (value != other.value) {
        return false;
      }
      if (s == null) {
        if (other.s != null) {
          return false;
        }
      } else if (!s.equals(other.s)) {
        return false;
      }
      return true;
    }

    @Override
    public f b(a_2 input) throws IOException {
      return mergeFrom(input);
    }

    /**
     * Folds key, value and s in that order from a start of 17.
     */
    @Override
    public int hashCode() {
      int result = 17;
      result = 31 * result + key;
      result = 31 * result + value;
      result = 31 * result + (s == null ? 0 : s.hashCode());
      return result;
    }

  }

  /**
   * ResourceEntry ties a list of Property entries, one nested Resource and a text string together
   * as fields 1, 2 and 3.
   */
  public static final class ResourceEntry extends c_2 {

    public static final ResourceEntry[] EMPTY = {};
    public Property[] properties = Property.EMPTY;
    public Resource resource = null;
    public String text = "";

    /**
     * Writes each property, then the resource if not null, then the text if not empty, then s.
     */
    @Override
    public void a(b_2 output) throws IOException {

      if (this.properties != null) {
        for (Property element : this.properties) {
          output.a(1, element);
        }
      }

      if (this.resource != null) {
        output.a(2, this.resource);
      }

      // text must not be null here, because the emptiness test calls equals on it.
      if (!this.text.equals("")) {
        output.a(3, this.text);
      }

      i.a(s, output);
    }

    /**
     * The nested resource is sized through the two-argument b_2.b, which calls for the Resource
     * size method in turn.
     */
    @Override
    public int a() {
      int size = 0;
      if (this.properties != null) {
        for (Property element : this.properties) {
          size += b_2.b(1, element);
        }
      }

      if (this.resource != null) {
        size += b_2.b(2, this.resource);
      }

      if (!this.text.equals("")) {
        size += b_2.b(3, this.text);
      }

      size += i.a(s);

      t = size;
      return size;
    }

    /**
     * Properties are appended; resource and text are replaced on each occurrence.
     */
    public ResourceEntry mergeFrom(a_2 input) throws IOException {
      while (true) {
        int tag = input.a();
        switch (tag) {
          default:
            if (s == null) {
              s = new ArrayList<>();
            }
            if (!i.a(s, input, tag)) {
              return this;
            }
            break;
          case 0:
            return this;
          case 10: {
            int arrayLength = i.a(input, 10);
            int i = properties == null ? 0 : properties.length;
            Property tmp[] = new Property[arrayLength + i];
            if (properties != null) {
              System.arraycopy(properties, 0, tmp, 0, i);
            }
            properties = tmp;
            for (; i < properties.length - 1; i++) {
              properties[i] = new Property();
              input.a(properties[i]);
              input.a();
            }
            properties[i] = new Property();
            input.a(properties[i]);
            break;
          }
          case 18: {
            // A fresh Resource is created each time field 2 is read, so a second occurrence
            // discards the first one's contents instead of merging into them.
            resource = new Resource();
            input.a(resource);
            break;
          }
          case 26: {
            text = input.g();
            break;
          }
        }
      }
    }

    /**
     * properties are compared element by element, resource through Resource.equals with null
     * matching only null, then text and s.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof ResourceEntry)) {
        return false;
      }
      ResourceEntry other = (ResourceEntry) o;

      if (!Arrays.equals(properties, other.properties)) {
        return false;
      }
      if (resource == null) {
        if (other.resource != null) {
          return false;
        }
      } else if (!resource.equals(other.resource)) {
        return false;
      }
      if (text == null) {
        if (other.text != null) {
          return false;
        }
      } else if (!text.equals(other.text)) {
        return false;
      }
      if (s == null) {
        if (other.s != null) {
          return false;
        }
      } else if (!s.equals(other.s)) {
        return false;
      }
      return true;
    }

    @Override
    public f b(a_2 input) throws IOException {
      return mergeFrom(input);
    }

    /**
     * The nested resource adds its full Resource hash, and a null resource adds 0.
     */
    @Override
    public int hashCode() {
      int result = 17;
      if (properties != null) {
        for (int i = 0; i < properties.length; i++) {
          result = 31 * result + (properties[i] == null ? 0 : properties[i].hashCode());
        }
      } else {
        result = 31 * result;
      }
      result = 31 * result + (resource == null ? 0 : resource.hashCode());
      result = 31 * result + (text == null ? 0 : text.hashCode());
      result = 31 * result + (s == null ? 0 : s.hashCode());
      return result;
    }

  }

  /**
   * Property pairs a string key with an optional TypeSystem.Value and an optional Rule, under
   * fields 1, 2 and 3; a null value or rule is neither written nor counted.
   */
  public static final class Property extends c_2 {

    public static final Property[] EMPTY = {};
    public String key = "";
    public TypeSystem.Value value = null;
    public Rule rule = null;

    /**
     * Writes key when not empty, value and rule when not null, then s.
     */
    @Override
    public void a(b_2 output) throws IOException {

      if (!this.key.equals("")) {
        output.a(1, this.key);
      }

      if (this.value != null) {
        output.a(2, this.value);
      }

      if (this.rule != null) {
        output.a(3, this.rule);
      }

      i.a(s, output);
    }

    /**
     * Counts the same three fields under the writer's conditions and stores the total in t.
     */
    @Override
    public int a() {
      int size = 0;
      if (!this.key.equals("")) {
        size += b_2.b(1, this.key);
      }

      if (this.value != null) {
        size += b_2.b(2, this.value);
      }

      if (this.rule != null) {
        size += b_2.b(3, this.rule);
      }

      size += i.a(s);

      t = size;
      return size;
    }

    /**
     * All three fields are singular; a repeated key overwrites and a repeated nested field starts
     * again from a fresh object.
     */
    public Property mergeFrom(a_2 input) throws IOException {
      while (true) {
        int tag = input.a();
        switch (tag) {
          default:
            if (s == null) {
              s = new ArrayList<>();
            }
            if (!i.a(s, input, tag)) {
              return this;
            }
            break;
          case 0:
            return this;
          case 10: {
            key = input.g();
            break;
          }
          case 18: {
            // value is replaced by a new TypeSystem.Value rather than merged into the previous
            // one.
            value = new TypeSystem.Value();
            input.a(value);
            break;
          }
          case 26: {
            // rule is likewise replaced by a fresh Rule on each field-3 entry.
            rule = new Rule();
            input.a(rule);
            break;
          }
        }
      }
    }

    /**
     * key, value and rule each match only when both are null or both are equal, and s is compared
     * last.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Property)) {
        return false;
      }
      Property other = (Property) o;
      if (key == null) {
        if (other.key != null) {
          return false;
        }
      } else if (!key.equals(other.key)) {
        return false;
      }
      if (value == null) {
        if (other.value != null) {
          return false;
        }
      } else if (!value.equals(other.value)) {
        return false;
      }
      if (rule == null) {
        if (other.rule != null) {
          return false;
        }
      } else if (!rule.equals(other.rule)) {
        return false;
      }
      if (s == null) {
        if (other.s != null) {
          return false;
        }
      } else if (!s.equals(other.s)) {
        return false;
      }
      return true;
    }

    @Override
    public f b(a_2 input) throws IOException {
      return mergeFrom(input);
    }

    /**
     * Folds key, value, rule and s from a start of 17, adding 0 for each null.
     */
    @Override
    public int hashCode() {
      int result = 17;
      result = 31 * result + (key == null ? 0 : key.hashCode());
      result = 31 * result + (value == null ? 0 : value.hashCode());
      result = 31 * result + (rule == null ? 0 : rule.hashCode());
      result = 31 * result + (s == null ? 0 : s.hashCode());
      return result;
    }

  }

}
