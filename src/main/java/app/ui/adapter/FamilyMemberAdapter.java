/*
 * Shows a list of Detail records as family member rows in a RecyclerView, one row per list entry.
 * The constructor turns the given base width and height into pixel paddings once. Each view holder
 * applies those paddings to its child views when a row is created. Binding then fills in the text
 * and resets the outer row padding by position. Tapping a row's data area starts
 * EditMemberActivity with the row's list index as the "position" extra and a slide transition.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.activity.EditMemberActivity;

import models.Detail;

import java.util.List;

public class FamilyMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list read by index in onBindViewHolder. It may be null, which getItemCount reports
     * as zero rows.
     */
    private List<Detail> familyMembers;
    private int baseWidth;
    private int baseHeight;
    private Activity activity;
    private int verticalSpacing;
    private int verticalSpacingLarge;
    private int smallPadding;
    private int mediumPadding;
    private int largePadding;

    public FamilyMemberAdapter(Activity activity, List<Detail> familyMembers, int baseWidth, int baseHeight) {
        this.familyMembers = familyMembers;
        this.activity = activity;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        // Must run before any holder is built, because FamilyMemberViewHolder reads the computed
        // paddings in its constructor.
        computeDimensions();
    }

    // Paddings as percentages of the given width and height
    private void computeDimensions() {
        // The int casts truncate: with a base height of 1920, 1920 * 1.042 / 100 = 20.0064 gives
        // 20, and 1920 * 1.667 / 100 = 32.0064 gives 32.
        verticalSpacing = (int) (baseHeight * 1.042 / 100);
        verticalSpacingLarge = (int) (baseHeight * 1.667 / 100);

        // With a base width of 1080 these give 16 (from 16.875), 27 and 33 (from 33.75) pixels.
        smallPadding = (int) (baseWidth * 1.5625 / 100);
        mediumPadding = (int) (baseWidth * 2.5 / 100);
        largePadding = (int) (baseWidth * 3.125 / 100);
    }

    @Override
    public int getItemCount() {
        return familyMembers == null ? 0 : familyMembers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_family_members, parent, false);
        return new FamilyMemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FamilyMemberViewHolder) {
            final Detail result = familyMembers.get(position);
            FamilyMemberViewHolder viewHolder = (FamilyMemberViewHolder) holder;
            // Only the first row gets top padding, and every row gets bottom padding, so rows are
            // one verticalSpacing apart and the list opens with the same gap. Half of
            // mediumPadding at the sides replaces the full mediumPadding set when the holder was
            // created.
            if (position == 0)
                viewHolder.layoutMain.setPadding(mediumPadding / 2, verticalSpacing, mediumPadding / 2, verticalSpacing);
            else
                viewHolder.layoutMain.setPadding(mediumPadding / 2, 0, mediumPadding / 2, verticalSpacing);

            viewHolder.txtPersonName.setText(result.getName());
            viewHolder.txtVillageName.setText(result.getVillage());
            viewHolder.txtPhoneNo.setText(result.getMobileNo());
            viewHolder.txtAge.setText(result.getAge());
            viewHolder.txtRelation.setText(result.getRelation());
            viewHolder.txtAddress.setText(result.getAddress());

            // The listener is replaced on each bind and captures the bound position. The extra
            // therefore carries the list index at bind time, not the Detail object.
            viewHolder.layoutData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, EditMemberActivity.class);
                    intent.putExtra("position", position);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }
    }

    /**
     * Looks up each child view once per inflated row and sets its fixed padding. Value views get
     * smallPadding at the start to sit apart from their headers, while header views get top
     * padding only.
     */
    private class FamilyMemberViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutMain;

        TextView txtPersonName;

        TextView btnEdit;

        TextView txtVillageHeader;
        TextView txtVillageName;
        TextView txtPhoneNoHeader;
        TextView txtPhoneNo;
        TextView txtAgeHeader;
        TextView txtAge;
        TextView txtRelationHeader;
        TextView txtRelation;
        TextView txtHeaderAddress;
        TextView txtAddress;

        LinearLayout layoutData;

        FamilyMemberViewHolder(View view) {
            super(view);

            layoutMain = (LinearLayout) view.findViewById(R.id.layout_main);
            layoutMain.setPadding(mediumPadding, verticalSpacing, mediumPadding, verticalSpacing);

            layoutData = (LinearLayout) view.findViewById(R.id.layout_data);
            // layoutData is the view that takes clicks in onBindViewHolder. Its top padding uses
            // the larger vertical spacing and its bottom padding the normal one.
            layoutData.setPadding(largePadding, verticalSpacingLarge, largePadding, verticalSpacing);

            txtPersonName = (TextView) view.findViewById(R.id.txt_person_name);
            txtPersonName.setPadding(0, 0, smallPadding, 0);

            btnEdit = (TextView) view.findViewById(R.id.btn_edit);
            btnEdit.setPadding(mediumPadding, verticalSpacing, mediumPadding, verticalSpacing);

            txtVillageHeader = (TextView) view.findViewById(R.id.txt_village_header);
            txtVillageHeader.setPadding(0, verticalSpacing, 0, 0);

            txtVillageName = (TextView) view.findViewById(R.id.txt_village_name);
            txtVillageName.setPadding(smallPadding, verticalSpacing, 0, 0);

            txtPhoneNoHeader = (TextView) view.findViewById(R.id.txt_phone_no_header);
            txtPhoneNoHeader.setPadding(0, verticalSpacing, 0, 0);

            txtPhoneNo = (TextView) view.findViewById(R.id.txt_phone_no);
            txtPhoneNo.setPadding(smallPadding, verticalSpacing, 0, 0);

            txtAgeHeader = (TextView) view.findViewById(R.id.txt_age_header);
            txtAgeHeader.setPadding(0, verticalSpacing, 0, 0);

            txtAge = (TextView) view.findViewById(R.id.txt_age);
            txtAge.setPadding(smallPadding, verticalSpacing, 0, 0);

            txtRelationHeader = (TextView) view.findViewById(R.id.txt_relation_header);
            txtRelationHeader.setPadding(0, verticalSpacing, 0, 0);

            txtRelation = (TextView) view.findViewById(R.id.txt_relation);
            txtRelation.setPadding(smallPadding, verticalSpacing, 0, 0);

            txtHeaderAddress = (TextView) view.findViewById(R.id.txt_header_address);
            txtHeaderAddress.setPadding(0, verticalSpacing, 0, 0);

            txtAddress = (TextView) view.findViewById(R.id.txt_address);
            txtAddress.setPadding(smallPadding, verticalSpacing, 0, 0);
        }
    }
}
