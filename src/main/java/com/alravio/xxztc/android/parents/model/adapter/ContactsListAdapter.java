/*
 * Feeds a two-level contacts list from a ContactsBean: group 0 is a fixed teachers label, and each
 * later group is one class with that class's users as its children. refresh(bean) rebuilds the
 * group labels that getGroupCount and getGroupView read. getChildrenCount and getChildView read
 * the bean directly, so the labels and the bean must describe the same classes. refresh(bean,
 * filter) swaps only the data and the search text, which getChildView then marks in red inside
 * each name. Groups with no children are drawn as a hidden view, and child checkboxes are always
 * hidden.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.db.dao.ContactsDao;
import com.alravio.xxztc.android.parents.model.bean.ContactsBean;
import com.alravio.xxztc.android.parents.model.bean.ContactsData;
import com.alravio.xxztc.android.parents.model.bean.ContactsParent;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsListAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    /**
     * Group labels, with index 0 for teachers and index i for class i - 1. The array starts empty,
     * so getGroupCount is zero until refresh(bean) fills it.
     */
    private String[] mGroups;
    private final LayoutInflater mLayoutInflater;
    private ContactsBean mContactsBean;
    private boolean bCanSelect;
    /**
     * Allocated once, on the first refresh(bean), with one slot per group.
     */
    private boolean[] bGroupState;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * A single holder shared by every getChildView call. It is reassigned on each call before use,
     * so it carries no state between rows.
     */
    ViewHolder holder = null;
    /**
     * Search text to mark in child names. Null or empty means names are drawn fully black.
     */
    private String mFilter;

    public ContactsListAdapter(Context context, ContactsBean bean,
                               ContactsDao dao, boolean select) {
        this.mContactsBean = bean;
        this.mContext = context;
        bCanSelect = select;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mGroups = new String[]{};
        bGroupState = new boolean[]{};
    }

    /**
     * Returns the current labels unchanged when the bean has no data. Otherwise it sizes the array
     * as class count plus one for the teachers group; for example, 3 classes give 4 labels. A null
     * class entry leaves its slot null.
     */
    private String[] getGroupName() {
        ContactsData data = mContactsBean.getData();
        if (data != null) {
            List<ContactsParent> parentContacts = data.getClassContacts();
            // first group holds the teachers, the rest one per class
            mGroups = new String[(parentContacts == null ? 0
                    : parentContacts.size()) + 1];
            ContactsParent groupCP;
            for (int i = 0; i < mGroups.length; i++) {
                if (i == 0) {
                    mGroups[i] = "老师联系人";
                } else {
                    groupCP = parentContacts.get(i - 1);
                    if (groupCP != null) {
                        mGroups[i] = groupCP.getName();
                    }
                }
            }
        }
        return mGroups;
    }

    /**
     * Scans the labels in order and returns the index of the first one whose first character
     * equals the section code, or -1 if none match. For example, section 'A' matches a label
     * starting with 'A'.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mGroups.length; i++) {
            String l = mGroups[i];
            char firstChar = l.toString().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public void refresh(ContactsBean bean) {
        mContactsBean = bean;
        mGroups = getGroupName();
        // The state array is sized only while still empty, so a later refresh with more classes
        // keeps the first length.
        if (bGroupState.length == 0) {
            bGroupState = new boolean[mGroups.length];
        }
        this.notifyDataSetChanged();
    }

    /**
     * Group labels are not rebuilt here, so the group count stays as set by the last one-argument
     * refresh. The new bean must keep the same class layout or the child lookups will index
     * different classes than the labels show.
     */
    public void refresh(ContactsBean bean, String filter) {
        mContactsBean = bean;
        mFilter = filter;
        this.notifyDataSetChanged();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (null == mContactsBean) {
            return 0;
        } else if (groupPosition == 0) {
            List<UserBean> teachers = mContactsBean.getData().getTeachers();
            if (teachers != null) {
                return teachers.size();
            }
        } else {
            ContactsParent contactsParent = mContactsBean.getData()
                    .getClassContacts().get(groupPosition - 1);
            List<UserBean> parents = contactsParent.getUsers();
            if (parents != null) {
                return parents.size();
            }
        }
        return 0;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Inflates and caches the three child views on first use; recycled rows get them back from
        // the tag.
        if (null == convertView) {

            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(
                    R.layout.contacts_list_item, null);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.contacts_list_item_image);
            holder.name = (TextView) convertView
                    .findViewById(R.id.contatcs_list_item_name);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.contatcs_list_item_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        if (groupPosition == 0) {
            List<UserBean> teachers = mContactsBean.getData().getTeachers();
            if (teachers != null) {
                String name = teachers.get(childPosition).getName();
                if (!TextUtils.isEmpty(name)) {
                    SpannableString s = new SpannableString(name);
                    if (!TextUtils.isEmpty(mFilter)) {
                        // Pattern.quote makes the filter match literally, so characters such as
                        // '.' or '(' in a search do not act as regex syntax. Each non-overlapping
                        // match gets its own red span; for example, filter "小" in "王小明" colours
                        // only characters 1 to 2.
                        Pattern p = Pattern.compile(Pattern.quote(mFilter));
                        Matcher m = p.matcher(s);
                        while (m.find()) {
                            int start = m.start();
                            int end = m.end();
                            s.setSpan(new ForegroundColorSpan(Color.RED), start,
                                    end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        s.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                                s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.name.setText(s);
                } else {
                    holder.name.setText("");
                }
                String url = mContactsBean.getData().getTeachers()
                        .get(childPosition).getAvatar();
                if (url == null || url.equals("")) {
                    // Replaces a missing avatar with a non-empty string before handing it to the
                    // image loader.
                    url = "http://";
                }
                mImageLoader.displayImage(url, holder.image,
                        ImageLoadHelp.squareImageOption());
            }
        } else {
            // Class users come from class groupPosition - 1, because group 0 is taken by the
            // teachers.
            List<UserBean> parents = mContactsBean.getData()
                    .getClassContacts().get(groupPosition - 1).getUsers();
            if (parents != null) {
                String name = parents.get(childPosition).getName();
                if (!TextUtils.isEmpty(name)) {
                    SpannableString s = new SpannableString(name);
                    if (!TextUtils.isEmpty(mFilter)) {
                        Pattern p = Pattern.compile(Pattern.quote(mFilter));
                        Matcher m = p.matcher(s);
                        while (m.find()) {
                            int start = m.start();
                            int end = m.end();
                            s.setSpan(new ForegroundColorSpan(Color.RED), start,
                                    end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        s.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                                s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.name.setText(s);
                } else {
                    holder.name.setText("");
                }
                String url = mContactsBean
                        .getData()
                        .getClassContacts()
                        .get(groupPosition - 1).getUsers()
                        .get(childPosition).getAvatar();
                if (url == null || url.equals("")) {
                    url = "http://";
                }
                mImageLoader.displayImage(url, holder.image,
                        ImageLoadHelp.squareImageOption());
            }
        }

        // Hidden for every child, whatever bCanSelect was set to.
        holder.checkBox.setVisibility(View.GONE);
        return convertView;
    }


    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }


    @Override
    public int getGroupCount() {
        return mGroups.length;
    }


    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Empty groups get a fresh, hidden layout instead of a header, so they take no visible
        // space. Both branches inflate a new view on every call rather than reusing convertView.
        if (getChildrenCount(groupPosition) == 0) {
            LinearLayout button = (LinearLayout) mLayoutInflater.inflate(
                    R.layout.contacts_search_group, null);
            button.setVisibility(View.GONE);
            convertView = button;
        } else {
            convertView = mLayoutInflater.inflate(
                    R.layout.sample_activity_list_group_item, null);
            ImageView indicator = (ImageView) convertView
                    .findViewById(R.id.contatcts_list_group_item_indicator);
            TextView name = (TextView) convertView
                    .findViewById(R.id.contatcts_list_group_item_text);
            TextView num = (TextView) convertView.findViewById(R.id.contatcts_list_group_item_num);
            // Shows the member count in brackets, such as "(5)" for a class of five users.
            num.setText("(" + getChildrenCount(groupPosition) + ")");
            // The indicator swaps between the open and closed drawables to follow the expansion
            // state passed in by the list.
            if (isExpanded) {
                indicator
                        .setBackgroundResource(R.drawable.group_open);
            } else {
                indicator
                        .setBackgroundResource(R.drawable.group_close);
            }

            name.setText(mGroups[groupPosition]);
        }

        return convertView;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the child row's image, name and checkbox views so findViewById runs only when a row
     * is first inflated.
     */
    class ViewHolder {
        ImageView image;
        TextView name;
        CheckBox checkBox;
    }

}
