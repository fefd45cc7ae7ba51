/*
 * Tests an intent extra key by casting it to String and passing it to
 * IntentSanitizer.Builder.vvtWS. The and, negate and or combinators each pass this predicate to a
 * static helper in TiJB_2.
 */
package androidx.core.content;

import androidx.core.util.Predicate;

public final class Qfqcq_2 implements Predicate {
     @Override
  public Predicate and(Predicate other) {
    return androidx.core.util.TiJB_2.xsUoH(this, other);
  }

    @Override
  public Predicate negate() {
    return androidx.core.util.TiJB_2.vvtWS(this);
  }

    @Override
  public Predicate or(Predicate other) {
    return androidx.core.util.TiJB_2.gp(this, other);
  }

     @Override
  public final boolean test(Object intentExtraKey) {
        // A non-String argument fails here with ClassCastException before vvtWS runs.
        return IntentSanitizer.Builder.vvtWS(((String) (intentExtraKey)));
     }
     
}
