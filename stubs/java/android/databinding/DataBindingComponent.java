/*
 * Stand-in for the Android data-binding runtime (no registry serves it), written from the binding
 * classes under flashdrawer/binding and flashdrawer/databinding: the component the bindings are
 * handed. They only pass it on.
 */
package android.databinding;

public interface DataBindingComponent {
}
