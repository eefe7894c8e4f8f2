/*
 * Builds a screen whose padding and menu icon size are percentages of the screen width and height
 * passed in at construction, then wires four tap targets. onCreateView stores the host activity,
 * computes the pixel sizes and then applies them in initViews. That order matters because
 * initViews reads the size fields, which stay zero until computeDimensions runs. All taps go to
 * one onClick: the menu icon defers to the HomeActivity given to the constructor, the call button
 * opens the dialer with a number from string resources, and the map image and direction button
 * both open mapUrl.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.activity.HomeActivity;

public class OfficeFragment extends Fragment implements View.OnClickListener {

    private ImageView menuButton,mapButton;
    private LinearLayout dataLayout,officeLayout;
    private TextView addressText,contactTitleText,contactText,callNowButton,directionButton;

    private int screenHeight,screenWidth,sidePadding,smallPadding,verticalPadding,sectionPadding,buttonPadding,iconPadding,iconSize;
    /**
     * Opened with ACTION_VIEW by both the map image and the direction button, so whichever app
     * handles that link decides what is shown.
     */
    private String mapUrl = "https://goo.gl/maps/u41D9LkN5mVDgyMF9";
    private HomeActivity homeActivity;
    private Activity activity;

    public OfficeFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the screen size and host for later sizing and clicks; the public no-argument
     * constructor leaves them at zero and null.
     */
    @SuppressLint("ValidFragment")
    public OfficeFragment(int screenWidth, int screenHeight, HomeActivity homeActivity) {
        super();
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.homeActivity = homeActivity;
    }

    public static Fragment newInstance(int screenWidth, int screenHeight, HomeActivity homeActivity) {
        return new OfficeFragment(screenWidth, screenHeight,homeActivity);
    }

    private void initViews(View view){
        menuButton = view.findViewById(R.id.img_menu);
        menuButton.getLayoutParams().width = iconSize;
        menuButton.getLayoutParams().height = iconSize;
        menuButton.setPadding(iconPadding,iconPadding,iconPadding,iconPadding);
        menuButton.setOnClickListener(OfficeFragment.this);

        dataLayout = view.findViewById(R.id.layout_data);
        dataLayout.setPadding(sidePadding,verticalPadding,sidePadding,verticalPadding);

        officeLayout = view.findViewById(R.id.layout_office);
        officeLayout.setPadding(smallPadding,sectionPadding,smallPadding,sectionPadding);

        addressText = view.findViewById(R.id.txt_address);
        // Only the left side is padded, by twice smallPadding (44 px on a 720 px wide screen).
        addressText.setPadding(smallPadding+smallPadding,0,0,0);

        contactTitleText = view.findViewById(R.id.txt_contact_title);
        contactTitleText.setPadding(0,sectionPadding,0,sectionPadding);

        contactText = view.findViewById(R.id.txt_contact);
        contactText.setPadding(smallPadding,sectionPadding,0,sectionPadding);

        callNowButton = view.findViewById(R.id.txt_call_now);
        callNowButton.setPadding(smallPadding,sectionPadding,smallPadding,sectionPadding);
        callNowButton.setOnClickListener(OfficeFragment.this);

        mapButton = view.findViewById(R.id.img_map);
        mapButton.setPadding(0,verticalPadding,0,sectionPadding);
        mapButton.setOnClickListener(OfficeFragment.this);

        directionButton = view.findViewById(R.id.btn_get_direction);
        directionButton.setPadding(sidePadding,buttonPadding,sidePadding,buttonPadding);
        directionButton.setOnClickListener(OfficeFragment.this);

    }

    /**
     * Vertical sizes come from screenHeight and horizontal ones from screenWidth, and the int cast
     * drops the fraction. For a 1280 x 720 screen: verticalPadding 13, buttonPadding 21,
     * sectionPadding 26, sidePadding 18, smallPadding 22, iconPadding 38, iconSize 112.
     */
    private void computeDimensions(){
        verticalPadding = (int) (screenHeight*1.042/100);
        buttonPadding = (int) (screenHeight*1.667/100);
        sectionPadding = (int) (screenHeight*2.083/100);

        sidePadding = (int) (screenWidth*2.5/100);
        smallPadding = (int) (screenWidth*3.125/100);
        iconPadding = (int) (screenWidth*5.313/100);
        iconSize = (int) (screenWidth*15.625/100);
    }

    private void resolveActivity(){
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_office, container, false);
        resolveActivity();
        computeDimensions();
        initViews(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        if(view == menuButton){
            homeActivity.openDrawer();
        }
        if(view == callNowButton){
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the tel: number filled in but does not place the
            // call, so no call permission is needed.
            intent.setData(Uri.parse("tel:"+ requireContext().getString(R.string.contact_office)));
            startActivity(intent);
        }
        // Both targets share one handler. The link is started from the activity stored in
        // onCreateView, and any exception, such as no app being able to open it, is dropped, so
        // the tap then does nothing.
        if(view == directionButton || view==mapButton){
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
                activity.startActivity(intent);
            }catch (Exception er){}
        }
    }
}
