/*
 * Binds a list of Profile records to business rows for a RecyclerView. The constructor stores the
 * list and screen size, then computes every spacing value from the screen size before any row
 * exists, because the view holder's constructor reads those values. onCreateViewHolder lets the
 * base adapter supply a holder first and inflates a business row only when it gets none.
 * onBindViewHolder fills the name, title and owner texts, and shows the phone, email, address and
 * detail sections only when their text is not empty.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

import models.Profile;

public class BusinessAdapter  extends BaseRecyclerAdapter {
    /**
     * Holds the caller's list itself, not a copy, so getItemCount and onBindViewHolder read
     * whatever that list currently contains.
     */
    private ArrayList<Profile> items = new ArrayList<Profile>();
    private Activity activity;
    /**
     * Screen size from the caller; every padding and icon size in this adapter is a percentage of
     * one of these two values.
     */
    private int screenWidth;
    private int screenHeight;

    private int verticalPadding;
    private int verticalPaddingLarge;
    private int iconMargin;
    private int paddingSmall;
    private int dataPadding;
    private int iconSize;

    public BusinessAdapter(Activity activity, ArrayList<Profile> items, int screenWidth, int screenHeight) {
        super(activity, items, screenWidth, screenHeight);
        this.items = items;
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        computeSizes();
    }

    /**
     * Each value is a percentage of the screen, cut to an int. For a 1080 x 1920 screen:
     * verticalPadding = 20, verticalPaddingLarge = 39 (39.99 truncated), iconMargin = 3,
     * paddingSmall = 27, dataPadding = 33 and iconSize = 50.
     */
    private void computeSizes(){
        verticalPadding = (int) (screenHeight * (1.042) / 100);
        verticalPaddingLarge = (int) (screenHeight * (2.083) / 100);
        iconMargin = (int) (screenWidth *  (0.313)  / 100);
        paddingSmall = (int) (screenWidth * 2.5 / 100);
        dataPadding = (int)(screenWidth * (3.125) / 100);
        iconSize = (int)(screenWidth * (4.688) / 100);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base adapter gets the first chance to build a holder for this viewType; only a null
        // result falls through to the business row.
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        if (viewHolder == null){
            // Inflating with the parent but without attaching lets the row take layout params from
            // the RecyclerView, which then attaches it.
            View view = LayoutInflater.from(activity).inflate(R.layout.row_business, parent, false);
            viewHolder = new BusinessViewHolder(view);
        }


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // Holders of any other type, such as one supplied by the base adapter, are not bound here.
        if(holder instanceof BusinessViewHolder){
            final Profile profile = items.get(position);
            BusinessViewHolder viewHolder = ((BusinessViewHolder)holder);


            viewHolder.nameView.setText(profile.getBusinessName());
            viewHolder.titleView.setText(profile.getBusinessTitle());
            viewHolder. ownerView.setText(profile.getOwnerName());



            // Rows are recycled, so each optional section is set to VISIBLE or GONE on every bind;
            // setting only one branch would leave a section hidden or shown from an earlier
            // profile. The getter must not return null, since equals is called on its result.
            if(profile.getEmailId().equals("")){
                viewHolder.emailLayout.setVisibility(View.GONE);
            }
            else{
                viewHolder.emailView.setText(profile.getEmailId());
                viewHolder.emailLayout.setVisibility(View.VISIBLE);
            }

            if(profile.getAddress().equals("")){
                viewHolder.addressLayout.setVisibility(View.GONE);
            }
            else{
                viewHolder. addressView.setText(profile.getAddress());
                viewHolder.addressLayout.setVisibility(View.VISIBLE);
            }



            if(profile.getPhoneNo().equals("")){
                viewHolder.phoneLayout.setVisibility(View.GONE);
            }
            else{
                viewHolder. phoneView.setText(profile.getPhoneNo());
                viewHolder.phoneLayout.setVisibility(View.VISIBLE);
            }

            if(profile.getDetail().equals("")){
                viewHolder.infoLayout.setVisibility(View.GONE);
            }
            else{
                viewHolder.  infoView.setText(profile.getDetail());
                viewHolder.infoLayout.setVisibility(View.VISIBLE);
            }


        }

    }


    /**
     * Looks up each view once per inflated row and applies the screen-derived paddings and icon
     * sizes then, so binding only has to set texts and visibility.
     */
    private class BusinessViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        LinearLayout dataLayout;
        TextView nameView;
        TextView titleView;
        TextView ownerView;
        LinearLayout phoneLayout;
        ImageView phoneIcon;
        TextView phoneView;
        LinearLayout emailLayout;
        ImageView emailIcon;
        TextView emailView;
        LinearLayout addressLayout;
        ImageView addressIcon;
        TextView addressView;
        LinearLayout infoLayout;
        ImageView infoIcon;
        TextView infoView;

        BusinessViewHolder(View itemView) {
            super(itemView);

            mainLayout = (LinearLayout) itemView.findViewById(R.id.layout_main);
            // No top padding; the bottom padding alone spaces consecutive rows apart.
            mainLayout.setPadding(paddingSmall, 0, paddingSmall,verticalPadding);

            dataLayout = (LinearLayout) itemView.findViewById(R.id.layout_data);
            dataLayout.setPadding(dataPadding, verticalPaddingLarge, dataPadding, verticalPaddingLarge);
            nameView = (TextView) itemView.findViewById(R.id.txt_name);

            titleView = (TextView) itemView.findViewById(R.id.txt_title_name);
            // Half of verticalPadding, e.g. 20 / 2 = 10 on a 1920-pixel-high screen.
            titleView.setPadding(0, verticalPadding / 2, 0, 0);

            ownerView = (TextView) itemView.findViewById(R.id.txt_owner_name);
            ownerView.setPadding(0, verticalPaddingLarge, 0, 0);

            phoneLayout = (LinearLayout) itemView.findViewById(R.id.layout_phone_no);
            phoneLayout.setPadding(0, verticalPaddingLarge, 0, 0);
            phoneIcon = (ImageView) itemView.findViewById(R.id.img_phone_no);

            // The icon is made taller than wide by two margins, and the same amount goes on as top
            // padding, so the drawn area stays iconSize high but shifts down. With iconSize 50 and
            // iconMargin 3: height 56, top padding 6.
            phoneIcon.getLayoutParams().width = iconSize;
            phoneIcon.getLayoutParams().height = iconSize + iconMargin + iconMargin;
            phoneIcon.setPadding(0, iconMargin + iconMargin, 0, 0);

            phoneView = (TextView) itemView.findViewById(R.id.txt_phone_no);
            phoneView.setPadding(dataPadding, 0, 0, 0);

            emailLayout =  (LinearLayout) itemView.findViewById(R.id.layout_email);
            emailLayout.setPadding(0, verticalPaddingLarge, 0, 0);
            emailIcon = (ImageView) itemView.findViewById(R.id.img_email);
            emailIcon.getLayoutParams().width = iconSize;
            emailIcon.getLayoutParams().height = iconSize + iconMargin + iconMargin;
            // Unlike the phone and address icons, the email and info icons also get side padding,
            // narrowing their drawn width to iconSize minus two margins, e.g. 50 - 6 = 44.
            emailIcon.setPadding(iconMargin, iconMargin + iconMargin, iconMargin, 0);

            emailView = (TextView) itemView.findViewById(R.id.txt_email);
            emailView.setPadding(dataPadding, 0, 0, 0);

            addressLayout = (LinearLayout) itemView.findViewById(R.id.layout_address);
            addressLayout.setPadding(0, verticalPaddingLarge, 0, 0);
            addressIcon = (ImageView) itemView.findViewById(R.id.img_address);
            addressIcon.getLayoutParams().width = iconSize;
            addressIcon.getLayoutParams().height = iconSize + iconMargin + iconMargin;
            addressIcon.setPadding(0, iconMargin + iconMargin, 0, 0);

            addressView = (TextView) itemView.findViewById(R.id.txt_address);
            addressView.setPadding(dataPadding, 0, 0, 0);

            infoLayout = (LinearLayout) itemView.findViewById(R.id.layout_info);
            infoLayout.setPadding(0, verticalPaddingLarge, 0, 0);
            infoIcon = (ImageView) itemView.findViewById(R.id.img_info);
            infoIcon.getLayoutParams().width = iconSize;
            infoIcon.getLayoutParams().height = iconSize + iconMargin + iconMargin;
            infoIcon.setPadding(iconMargin, iconMargin + iconMargin, iconMargin, 0);

            infoView = (TextView) itemView.findViewById(R.id.txt_info);
            infoView.setPadding(dataPadding, 0, 0, 0);
        }
    }
}
