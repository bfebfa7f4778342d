/*
 * Feeds an ExpandableListView from a list of Comment objects. Each group is one Comment and always
 * has exactly one child, the same Comment's content, so group and child share one index into list.
 * Group rows show the title and an arrow that follows the expanded state, and child rows show the
 * content. A row is inflated only when there is no convertView to reuse.
 */
package com.dravano.lohas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.domain.Comment;

import java.util.List;

/**
 * 常见问题列表：每组是一个问题（Comment.title），展开后一个子项是它的回答（Comment.content）。
 */
public class MyExpandableAdapter extends BaseExpandableListAdapter {

    public Context context;
    public List<Comment> list;

    public MyExpandableAdapter(Context context, List<Comment> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child, even when content is empty or null.
        return 1;
    }

    @Override
    public Comment getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because it can only be 0.
        return list.get(groupPosition).content;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not declared stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching it, so the parent's layout params apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_group, parent, false);
        }
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_question_title);
        TextView tv_arrow = (TextView) convertView.findViewById(R.id.tv_question_arrow);
        tv_title.setText(getGroup(groupPosition).title);
        // 展开时箭头朝上，收起时朝下
        tv_arrow.setText(isExpanded ? "▲" : "▼");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_child, parent, false);
        }
        TextView tv_content = (TextView) convertView.findViewById(R.id.tv_question_content);
        tv_content.setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // 可点：点回答会收起这一组（QuestionListActivity 的 OnChildClickListener）
        return true;
    }
}
