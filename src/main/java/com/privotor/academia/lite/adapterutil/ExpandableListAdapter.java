/*
 * Backs an expandable list of reviews: the group list gives the order and header keys, and the
 * child map supplies each key's ReviewModel list. Headers show the key with its child count. Child
 * rows show the teacher name, date, subject and text, and a DataHolder copy of the review,
 * including its id, is tagged on the row. The group count follows the list size.
 */
package com.privotor.academia.lite.adapterutil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.adaptermodel.ReviewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context _context;
    private ArrayList<String> group;
    HashMap<String, List<ReviewModel>> child;
    LayoutInflater infalInflater;


    public ExpandableListAdapter(Context context, ArrayList<String> groups, HashMap<String, List<ReviewModel>> listChildData) {
        this._context = context;
        this.group = groups;
        this.child = listChildData;
        infalInflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return this.group.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A key with no map entry gives null here and throws, so every group key needs at least an
        // empty list.
        return this.child.get(this.group.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.group.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.child.get(this.group.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups; because hasStableIds returns false, they are not used for
        // identity.
        return childPosition;
    }
    public class ViewHolder{

        TextView date;
        TextView Subject;
        TextView content;
        TextView name;

    }
    /**
     * A value copy tagged on each child row under review_id; rid carries the review id, which none
     * of the visible texts show.
     */
    public class DataHolder{

        public String date;
        public String Subject;
        public String content;
        public String name;
        public String rid;

    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // The header holder is just the TextView, stored as the view's unkeyed tag.
        TextView holder;
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.adapter_list_group_header, null);
            holder = (TextView) convertView.findViewById(R.id.lblListHeader);

        } else {
            // This works because the unkeyed tag is set at the end of every call, including the
            // first inflate.
            holder = (TextView) convertView.getTag();
        }
        // Key "Math" with three reviews shows as "Math (3)".
        holder.setText(group.get(groupPosition) + " (" + getChildrenCount(groupPosition) + ")");
        convertView.setTag(holder);
        return convertView;
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if(convertView == null)
        {
            convertView = infalInflater.inflate(R.layout.adapter_grouplist, null);
            holder.name = (TextView)convertView.findViewById(R.id.text_dapter_third_name);
            holder.date = (TextView)convertView.findViewById(R.id.text_dapter_third_date);
            holder.Subject = (TextView)convertView.findViewById(R.id.text_dapter_third_sub);
            holder.content = (TextView)convertView.findViewById(R.id.text_dapter_third_content);
            // The keyed tag lets this holder and the review_id data tag sit together on one view.
            convertView.setTag(R.id.review_adapter,holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag(R.id.review_adapter);
        }
        try {

            // If this lookup or cast fails, the catch below ends the bind and the row is returned
            // with the texts it already had.
            ReviewModel data = (ReviewModel)getChild(groupPosition, childPosition);

            DataHolder datasave = new DataHolder();

                datasave.date = data.getreviewdate();
                // The teacher's name fills the name field.
                datasave.name = data.gettname();
                datasave.Subject = data.getsubject();
                datasave.content = data.getreview();
                datasave.rid = data.getreviewid();

            convertView.setTag(R.id.review_id,datasave);

            holder.name.setText(data.gettname());
            holder.date.setText(data.getreviewdate());
            holder.Subject.setText(data.getsubject());
            holder.content.setText(data.getreview());

        } catch (Exception ex) {

        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
