package android.databinding;

/**
 * Written as the data-binding compiler generates it: the app declares no binding adapters, so
 * the component has no members.
 */
public interface DataBindingComponent {
}
