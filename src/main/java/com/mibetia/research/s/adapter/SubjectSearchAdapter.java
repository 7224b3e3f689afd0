/*
 * Binds subject search results to RecyclerView rows built from the item_subject_mine layout,
 * showing cover image, title, creator, category and subject type but no status. Each bind maps the
 * record's codes to text through the private lookups, loads the picture with Glide from the server
 * URL plus the picture path, and forwards taps to the listener given to setOnItemClickListener.
 */
package com.mibetia.research.s.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibetia.research.s.R;
import com.mibetia.research.s.bean.LearnSubjectSearchResp;
import com.mibetia.research.s.util.Prefs;
import com.mibetia.research.s.view.RoundRectImageView;

import java.util.List;

public class SubjectSearchAdapter extends RecyclerView.Adapter<SubjectSearchAdapter.ViewHolder> {

    private OnItemClickListener itemClickListener;
    private List<LearnSubjectSearchResp.DataBean.DataListBean> listBeans;

    public SubjectSearchAdapter(List<LearnSubjectSearchResp.DataBean.DataListBean> list) {
        this.listBeans = list;
    }

    @NonNull
    @Override
    public SubjectSearchAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject_mine, parent, false);
        return new SubjectSearchAdapter.ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final LearnSubjectSearchResp.DataBean.DataListBean bean = listBeans.get(position);
        if (null != bean) {
            holder.creator.setText(String.format("创建教师：%s", bean.getCreatorName()));
            // Sets the category row visible on every bind, so it shows whatever visibility that
            // view had before.
            holder.group.setVisibility(View.VISIBLE);
            holder.group.setText(String.format("课题分类：%s", getGroupName(bean)));
            holder.title.setText(bean.getName());
            // Record codes start at 1, so subject type 1 maps to case 0, and codes outside 1 to 6
            // give an empty name.
            holder.type.setText(String.format("课题类型：%s", getSubjectNameByType(bean.getSubjectType() - 1)));
            // The stored server URL is used whole, with the picture path joined after a slash.
            String url = Prefs.getPrefs().getServerUrl() + "/" + bean.getDescriptionPicturePath();

            Glide.with(holder.itemView.getContext())
                    .load(url)
                    .into(holder.img);
            // The listener field is checked at tap time, so taps are ignored while no listener is
            // set.
            holder.itemView.setOnClickListener(v -> {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(position, bean);
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener<LearnSubjectSearchResp.DataBean.DataListBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The first matching branch wins. Type 1 with school id 1 and a level other than A or B
     * returns an empty string, and a null level string throws when type is 1.
     */
    private String getGroupName(LearnSubjectSearchResp.DataBean.DataListBean bean) {
        if (bean.getType() == 1 && bean.getLevelStr().equals("B") && bean.getSchoolId() == 1) {
            return "推荐课题";
        } else if (bean.getType() == 1 && bean.getLevelStr().equals("A") && bean.getSchoolId() == 1) {
            return "五小活动课题";
        } else if (bean.getType() == 2) {
            return "自选课题";
        } else if (bean.getType() == 1 && bean.getSchoolId() != 1) {
            return "校本课题";
        } else {
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return listBeans.size();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T bean);
    }

    private String getSubjectNameByType(int type) {
        String typeName;
        switch (type) {
            case 0:
                typeName = "数学、物理";
                break;
            case 1:
                typeName = "文史哲学";
                break;
            case 2:
                typeName = "天文、地理";
                break;
            case 3:
                typeName = "艺术体育类";
                break;
            case 4:
                typeName = "人工智能";
                break;
            case 5:
                typeName = "生物、化学";
                break;
            default:
                typeName = "";
        }
        return typeName;
    }

    /**
     * Caches only the five views this adapter binds, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RoundRectImageView img;
        private TextView title;
        private TextView type;
        private TextView group;
        private TextView creator;

        public ViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.item_mine_img);
            title = view.findViewById(R.id.item_mine_title);
            type = view.findViewById(R.id.item_mine_type);
            group = view.findViewById(R.id.item_mine_group);
            creator = view.findViewById(R.id.item_mine_creator);
        }
    }
}
