/*
 * Lays out a screen of four stacked sections, sizing their padding and the gaps between them from
 * the screen dimensions given at construction. onCreateView computes the sizes before initViews
 * applies them, since every size field is zero until computeDimensions runs. The menu icon is the
 * only view given a click listener, and its tap is passed to the HomeActivity supplied to the
 * constructor.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.activity.HomeActivity;

public class SahayFragment extends Fragment implements View.OnClickListener {

    private ImageView menuButton;
    private LinearLayout dataLayout,shikshanLayout,vidhvaLayout,medicalLayout,vrudhLayout;
    private View topSpacer,middleSpacer,bottomSpacer;

    private int screenHeight,screenWidth,sidePadding,spacing,iconPadding,iconSize;
    private HomeActivity homeActivity;

    public SahayFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the sizes and host used by computeDimensions and onClick; the public no-argument
     * constructor leaves them at zero and null.
     */
    @SuppressLint("ValidFragment")
    public SahayFragment(int screenWidth, int screenHeight, HomeActivity homeActivity) {
        super();
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.homeActivity = homeActivity;
    }

    public static Fragment newInstance(int screenWidth, int screenHeight, HomeActivity homeActivity) {
        return new SahayFragment(screenWidth, screenHeight,homeActivity);
    }

    private void initViews(View view){
        menuButton = view.findViewById(R.id.img_menu);
        menuButton.getLayoutParams().width = iconSize;
        menuButton.getLayoutParams().height = iconSize;
        menuButton.setPadding(iconPadding,iconPadding,iconPadding,iconPadding);
        menuButton.setOnClickListener(SahayFragment.this);

        dataLayout = view.findViewById(R.id.layout_data);
        dataLayout.setPadding(sidePadding,spacing,sidePadding,spacing);

        shikshanLayout = view.findViewById(R.id.layout_shikshan);
        // Each section gets four times spacing above and below (52 px on a 1280 px tall screen),
        // while each spacer view after it gets one spacing. A section's inner padding is therefore
        // four times the gap that separates it from the next section.
        shikshanLayout.setPadding(sidePadding,spacing*4,sidePadding,spacing*4);
        topSpacer = view.findViewById(R.id.pad_1);
        topSpacer.getLayoutParams().height = spacing;

        vidhvaLayout = view.findViewById(R.id.layout_vidhva);
        vidhvaLayout.setPadding(sidePadding,spacing*4,sidePadding,spacing*4);
        middleSpacer = view.findViewById(R.id.pad_2);
        middleSpacer.getLayoutParams().height = spacing;

        medicalLayout = view.findViewById(R.id.layout_medical);
        medicalLayout.setPadding(sidePadding,spacing*4,sidePadding,spacing*4);
        bottomSpacer = view.findViewById(R.id.pad_3);
        bottomSpacer.getLayoutParams().height = spacing;

        vrudhLayout = view.findViewById(R.id.layout_vrudh);
        vrudhLayout.setPadding(sidePadding,spacing*4,sidePadding,spacing*4);

    }

    /**
     * spacing follows screenHeight and the rest follow screenWidth, with the int cast dropping
     * fractions. For a 1280 x 720 screen: spacing 13, sidePadding 18, iconPadding 38 and iconSize
     * 112.
     */
    private void computeDimensions(){
        spacing = (int) (screenHeight*1.042/100);

        sidePadding = (int) (screenWidth*2.5/100);
        iconPadding = (int) (screenWidth*5.313/100);
        iconSize = (int) (screenWidth*15.625/100);
    }

    private void resolveActivity(){
        getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_sahay, container, false);
        resolveActivity();
        computeDimensions();
        initViews(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Clicks from other views are ignored; menuButton is the only view registered with this
        // listener.
        if(view == menuButton){
            homeActivity.openDrawer();
        }
    }
}
