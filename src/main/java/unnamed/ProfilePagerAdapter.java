package unnamed;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.dorvovex.autologin.models.State;

import java.lang.ref.WeakReference;

public final class ProfilePagerAdapter extends BasePagerAdapter implements StateListener {
	private State state;
	private SparseArray<WeakReference<BaseFragment>> pages = new SparseArray<>();

	public ProfilePagerAdapter(FragmentHost host, State state) {
		super(host);
		this.state = state;
	}

	@Override
	public final BaseFragment createPage(int position) {
        switch (position) {
	        case 0:
                return ProfileStatusFragment.newInstance(state);

                case 1:
                return null;
        }

        throw new IllegalStateException("Invalid page index");
	}

	@Override
	public final Object instantiateItem(ViewGroup pager, int position) {
		BaseFragment fragment = (BaseFragment)super.instantiateItem(pager, position);

		pages.put(position, new WeakReference<BaseFragment>(fragment));

		if (fragment instanceof StateListener) {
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

		BaseFragment fragment;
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
