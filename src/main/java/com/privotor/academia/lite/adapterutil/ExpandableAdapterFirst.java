/*
 * Backs an expandable list of diary entries grouped under string keys. The group list gives the
 * order and the header text, and the child map finds each group's entries by its key. Group and
 * child views are each inflated once and get their holders back from a resource-id tag when
 * recycled.
 */
package com.privotor.academia.lite.adapterutil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.adaptermodel.DiaryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableAdapterFirst extends BaseExpandableListAdapter {
    private Context _context;
    private ArrayList<String> group;
    HashMap<String, List<DiaryModel>> child;
    LayoutInflater infalInflater;


    public ExpandableAdapterFirst(Context context, ArrayList<String> groups, HashMap<String, List<DiaryModel>> listChildData) {
        this._context = context;
        this.group = groups;
        this.child = listChildData;
        infalInflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getChildrenCount(int groupPosition) {
        // Looks up the key by position and then its list in the map; a key with no map entry gives
        // null, and this line throws.
        return this.child.get(this.group.get(groupPosition)).size();
    }

    public int getGroupCount() {
        // The count is fixed at three whatever the list size, so the group list must hold at least
        // three keys, and only the first three are shown.
        return 3;
    }
    public Object getGroup(int groupPosition)
    {
        return this.group.get(groupPosition);
    }
    public Object getChild(int groupPosition, int childPosition) {
        return this.child.get(this.group.get(groupPosition)).get(childPosition);
    }

    public class ViewHolderGroup{
        TextView grouptitle;
    }
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at zero in each group, so they are unique only within a group; because
        // hasStableIds returns false, the list does not rely on them.
        return childPosition;
    }
    public class ViewHolder{
        TextView title;
        TextView date;
        TextView description;
    }
    public class DataHolder{
        public String did;
        public String date;
        public String title;
        public String description;
    }


    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup holder = new ViewHolderGroup();
        if(convertView == null){
            convertView = infalInflater.inflate(R.layout.adapter_list_group_header, null);
            holder.grouptitle = (TextView)convertView.findViewById(R.id.lblListHeader);
            // Both view kinds store their holder under the same tag key, so the cast back depends
            // on the list passing group views only to getGroupView and child views only to
            // getChildView.
            convertView.setTag(R.id.diary_adpter,holder);
        }
        else {
            holder = (ViewHolderGroup) convertView.getTag(R.id.diary_adpter);
        }
        holder.grouptitle.setText(group.get(groupPosition));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if(convertView == null)
        {
            convertView = infalInflater.inflate(R.layout.adapter_grouplist_first, null);
            holder.title = (TextView)convertView.findViewById(R.id.text_adapter_first_title);
            holder.date = (TextView)convertView.findViewById(R.id.text_adapter_first_date);
            holder.description = (TextView)convertView.findViewById(R.id.text_adapter_first_content);
            convertView.setTag(R.id.diary_adpter,holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag(R.id.diary_adpter);
        }
        // This call sits outside the try, so a bad position or missing key throws from here
        // instead of being caught by the block below.
        DiaryModel data = (DiaryModel)getChild(groupPosition, childPosition);

        try {

            holder.title.setText(data.gettitle());
            holder.date.setText(data.getdate());
            holder.description.setText(data.getdescription());

        } catch (Exception ex) {

        }
        return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
