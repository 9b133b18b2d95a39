// Stand-in for androidx's fragment type (not served by Maven Central).
package androidx.fragment.app;

public class k {
}
