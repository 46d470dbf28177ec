package androidx.databinding;

/**
 * The app's binding component: no binding adapter of the app needs an instance, so it has no
 * members.
 */
public interface DataBindingComponent {
}
