/*
 * Supplies profile pages to a ViewPager and keeps them in step with the current State. Live pages
 * are tracked by position through weak references, so onStateChanged can forward a new State to
 * each one without keeping destroyed fragments in memory. instantiateItem also pushes the latest
 * State, because the fragment manager may return an existing fragment that was built with an older
 * one.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dorvovex.autologin.models.State;

import java.lang.ref.WeakReference;

public final class ProfilePagerAdapter extends FragmentPagerAdapter implements StateListener {
	private State state;
	/**
	 * Keyed by page position; entries are removed in destroyItem, and references cleared by the
	 * garbage collector are skipped.
	 */
	private SparseArray<WeakReference<Fragment>> pages = new SparseArray<>();

	public ProfilePagerAdapter(FragmentManager fragmentManager, State state) {
		super(fragmentManager);
		this.state = state;
	}

	@Override
	public final Fragment getItem(int position) {
        switch (position) {
	        case 0:
                return ProfileStatusFragment.newInstance(state);

                case 1:
                return null;
        }

        throw new IllegalStateException("Invalid page index");
	}

	@Override
	public final int getCount() {
		// With a count of 1, the pager asks getItem only for position 0.
		return 1;
	}

	@Override
	public final Object instantiateItem(ViewGroup pager, int position) {
		Fragment fragment = (Fragment)super.instantiateItem(pager, position);

		pages.put(position, new WeakReference<Fragment>(fragment));

		if (fragment instanceof StateListener) {
			// A failure in one page's update is caught, so the fragment is still returned to the
			// pager.
			try {
				((StateListener)fragment).onStateChanged(state);
			}
			catch (Exception ex) {
				getClass().getName();
				new StringBuilder("Cannot update fragment UI after instantiation (").append(ex.getMessage()).append(")");
			}
		}

		return fragment;
	}

	@Override
	public final void destroyItem(ViewGroup pager, int position, Object object) {
		pages.remove(position);
		super.destroyItem(pager, position, object);
	}

	// update the ui with a new state
	@Override
	public final void onStateChanged(State newState) {
		state = newState;

		Fragment fragment;
		int i, l = pages.size();
		for (i = 0; i < l; i++) {
			fragment = pages.valueAt(i).get();
			if (fragment == null)
				continue;

			if (fragment instanceof StateListener) {
				try {
					((StateListener)fragment).onStateChanged(state);
				}
				catch (Exception ex) {
					getClass().getName();
					new StringBuilder("Cannot update fragment UI (").append(ex.getMessage()).append(")");
				}
			}
		}

	}
}
