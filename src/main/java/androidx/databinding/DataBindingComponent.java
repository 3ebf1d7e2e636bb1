package androidx.databinding;

/**
 * The component the data binding runtime passes to the binding classes; the app's binding
 * adapters are all static, so it has no members.
 */
public interface DataBindingComponent {
}
