/*
 * Shows a dialog offering a purchase. One button dismisses it and opens BuyAccessActivity; the
 * other opens the news list and closes the current task's activities behind it. Both buttons get
 * the shared button typeface.
 */
package pl.quaderex.organizer.main.payments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreDialogFragment;
import pl.quaderex.organizer.main.news.NewsListActivity;
import pl.quaderex.organizer.utils.InforUtils;

public class BuyDialog extends CoreDialogFragment {
    public static final String TAG = BuyDialog.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_buy, container, false);

        Button buyAccess = (Button) view.findViewById(R.id.buy_access);
        buyAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss keeps the dismiss from failing if the activity state was
                // already saved.
                dismissAllowingStateLoss();
                Intent intent = new Intent(getActivity(), BuyAccessActivity.class);
                startActivity(intent);
            }
        });

        Button dontBuy = (Button) view.findViewById(R.id.dont_buy);
        dontBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NewsListActivity.class);
                startActivity(intent);
                // Runs after startActivity so the news list starts first; finishAffinity then
                // closes this activity and those below it with the same affinity.
                ActivityCompat.finishAffinity(getActivity());
            }
        });

        InforUtils.setTypefaceForButton(buyAccess);
        InforUtils.setTypefaceForButton(dontBuy);

        return view;
    }

}
