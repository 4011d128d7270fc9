package pl.quaderex.organizer.main.payments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreFragment;

/**
 * Holds buy_access_content and its child missing_products_info, which BuyAccessActivity fills with
 * the buy buttons or the access info.
 */
public class BuyAccessNativeFragment extends CoreFragment {

    public static final String TAG = BuyAccessNativeFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buy_access_native, container, false);
    }
}
