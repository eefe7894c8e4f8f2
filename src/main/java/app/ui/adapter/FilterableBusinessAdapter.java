/*
 * Lists Profile records as business rows in a RecyclerView and narrows the list by a text query.
 * The adapter keeps two list references: the full list given to the constructor, which is always
 * the one searched, and the displayed list, which getItemCount and onBindViewHolder read. At first
 * both point to the same list. The filter builds a new list of matches, and publishResults swaps
 * it in as the displayed list and redraws. Spacing values are computed from the screen size in the
 * constructor, before any holder is inflated, because the holder's constructor reads them.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvirix.gadhadataluka.R;

import java.util.ArrayList;
import java.util.List;

import models.Profile;

public class FilterableBusinessAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The full set of profiles; it is never reassigned, so every query searches all profiles, not
     * the previous result.
     */
    private ArrayList<Profile> businessList = new ArrayList<Profile>();
    /**
     * What the RecyclerView shows. It starts as the same list as businessList and is replaced by
     * each filter result.
     */
    private ArrayList<Profile> displayedList = new ArrayList<Profile>();
    private Activity activity;
    private int screenWidth;
    private int screenHeight;


    private int verticalPadding;
    private int verticalPaddingLarge;
    private int iconMargin;
    private int cardPadding;
    private int dataPadding;
    private int iconSize;



    public FilterableBusinessAdapter(Activity activity, ArrayList<Profile> list, int screenWidth, int screenHeight) {
        this.businessList = list;
        this.displayedList = list;
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        computeSizes();
    }

    /**
     * Percentages of the screen, cut to int. For 1080 x 1920: verticalPadding = 20,
     * verticalPaddingLarge = 39, iconMargin = 3, cardPadding = 27, dataPadding = 33, iconSize =
     * 50.
     */
    private void computeSizes(){
        verticalPadding = (int) (screenHeight *1.042 / 100);
        verticalPaddingLarge = (int) (screenHeight * (2.083) / 100);
        iconMargin = (int) (screenWidth * (0.313) / 100);
        cardPadding = (int) (screenWidth * 2.5 / 100);
        dataPadding = (int) (screenWidth * (3.125) / 100);
        iconSize = (int) (screenWidth * (4.688) / 100);
    }

    @Override
    public int getItemCount() {
        // A null displayed list counts as empty.
        return this.displayedList == null ? 0 : this.displayedList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // There is no base adapter here, so every holder is a business row inflated without
        // attaching; RecyclerView attaches it.
        View view = LayoutInflater.from(activity).inflate(R.layout.row_business, viewGroup, false);

        return new BusinessFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof BusinessFilterViewHolder){
            // Positions index the displayed list, so after filtering they refer to matches, not to
            // the full list.
            final Profile business = displayedList.get(position);
            BusinessFilterViewHolder viewHolder = ((BusinessFilterViewHolder)holder);
            viewHolder.nameView.setText(business.getBusinessName());
            viewHolder.titleView.setText(business.getBusinessTitle());
            viewHolder. ownerView.setText(business.getOwnerName());



            // Each optional section is set both ways on every bind because holders are recycled
            // across profiles. The getter must not return null, since equals is called on its
            // result.
            if(business.getEmailId().equals("")){
                viewHolder.emailLayout.setVisibility(View.GONE);
            }
            else{
                viewHolder.emailView.setText(business.getEmailId());
                viewHolder.emailLayout.setVisibility(View.VISIBLE);
            }

            if(business.getAddress().equals("")){
                viewHolder.addressLayout.setVisibility(View.GONE);
            }
            else{
                viewHolder. addressView.setText(business.getAddress());
                viewHolder.addressLayout.setVisibility(View.VISIBLE);
            }



            if(business.getPhoneNo().equals("")){
                viewHolder.phoneLayout.setVisibility(View.GONE);
            }
            else{
                viewHolder. phoneView.setText(business.getPhoneNo());
                viewHolder.phoneLayout.setVisibility(View.VISIBLE);
            }

            if(business.getDetail().equals("")){
                viewHolder.infoLayout.setVisibility(View.GONE);
            }
            else{
                viewHolder.  infoView.setText(business.getDetail());
                viewHolder.infoLayout.setVisibility(View.VISIBLE);
            }


        }
    }

    @Override
    public Filter getFilter() {
        // Returns a new filter on each call; every instance reads businessList and writes
        // displayedList of this adapter.
        return new BusinessFilter();
    }

    private class BusinessFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Lowercases the query so that, with the fields lowercased below, matching ignores
            // case. The query must not be null.
            String filterPattern = charSequence.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // Searches the full list, so clearing or widening the query brings back earlier
            // matches. An empty query matches every profile, because every string contains "".
            final List<Profile> tempList = businessList;
            int count = tempList.size();
            // Sized for the worst case where every profile matches.
            final ArrayList<Profile> filteredItemList = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {
                // A profile matches when the query appears anywhere in its business name, owner
                // name or detail text; title, phone, email and address are not searched. For
                // example, the query "Tea" becomes "tea" and matches a business named "Green Tea
                // House". All three fields must be non-null.
                if(   tempList.get(i).getBusinessName().toLowerCase().contains(filterPattern) ||
                        tempList.get(i).getOwnerName().toLowerCase().contains(filterPattern) ||
                        tempList.get(i).getDetail().toLowerCase().contains(filterPattern)
                        ) {
                    filteredItemList.add(tempList.get(i));
                }
            }
            results.values = filteredItemList;
            results.count = filteredItemList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Replaces the displayed list with the match list; businessList stays untouched for
            // the next query.
            displayedList = (ArrayList<Profile>) filterResults.values;

            // A full refresh is needed because the displayed list was swapped wholesale, not
            // edited item by item.
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the row's views once and applies the screen-derived paddings and icon sizes, so
     * binding only sets texts and visibility.
     */
    private class BusinessFilterViewHolder extends RecyclerView.ViewHolder {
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

        BusinessFilterViewHolder(View itemView) {
            super(itemView);

            mainLayout = (LinearLayout) itemView.findViewById(R.id.layout_main);
            // Side padding of cardPadding and bottom padding only, so rows are spaced by their
            // bottom edge.
            mainLayout.setPadding(cardPadding, 0, cardPadding, verticalPadding);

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
            phoneIcon.getLayoutParams().width = iconSize;
            // Two margins are added to the icon's height and used as its top padding, shifting the
            // drawing down while keeping it iconSize high; with iconSize 50 and iconMargin 3,
            // height is 56 and top padding 6.
            phoneIcon.getLayoutParams().height = iconSize + iconMargin + iconMargin;
            phoneIcon.setPadding(0, iconMargin + iconMargin, 0, 0);

            phoneView = (TextView) itemView.findViewById(R.id.txt_phone_no);
            phoneView.setPadding(dataPadding, 0, 0, 0);

            emailLayout =  (LinearLayout) itemView.findViewById(R.id.layout_email);
            emailLayout.setPadding(0, verticalPaddingLarge, 0, 0);
            emailIcon = (ImageView) itemView.findViewById(R.id.img_email);
            emailIcon.getLayoutParams().width = iconSize;
            emailIcon.getLayoutParams().height = iconSize + iconMargin + iconMargin;
            // The email and info icons also get side padding, so their drawn width is iconSize
            // minus two margins, e.g. 44.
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
