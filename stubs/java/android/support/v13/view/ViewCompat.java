// Stand-in for the support-v13 class of the same name: the v4 ViewCompat statics, reached through the v13 name.
package android.support.v13.view;

public class ViewCompat extends android.support.v4.view.ViewCompat {
    private ViewCompat() {
    }
}
