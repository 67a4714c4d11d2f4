// Stand-in for AndroidX data binding's runtime: not served.
package androidx.databinding;

/** The app declares no binding adapters, so the component carries none. */
public interface DataBindingComponent {
}
