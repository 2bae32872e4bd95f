/*
 * Gives every fragment here a shortcut to the MainActivity that MyApplication.getInstance()
 * currently reports.
 */
package app.bassboost;

import androidx.fragment.app.Fragment;

import com.MainActivity;
import com.MyApplication;

public class BaseFragment extends Fragment {

    public BaseFragment(){

    }

    public MainActivity getMainActivity(){
        return MyApplication.getInstance().getActivity();
    }
}
