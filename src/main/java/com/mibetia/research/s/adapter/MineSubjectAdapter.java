/*
 * Binds a list of subject records to RecyclerView rows, each showing a cover image, title,
 * creator, category, subject type and a colored status label. onCreateViewHolder inflates the row
 * and the ViewHolder caches its views. onBindViewHolder reads the record at the position, maps its
 * numeric codes to display text through the private lookup methods, loads the picture with Glide
 * and routes taps to the listener set by setOnItemClickListener. The constructor keeps the given
 * list as is, and its size is the item count.
 */
package com.mibetia.research.s.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibetia.research.s.R;
import com.mibetia.research.s.bean.LearnMineSubjectResp;
import com.mibetia.research.s.util.Prefs;
import com.mibetia.research.s.view.RoundRectImageView;

import java.util.List;

public class MineSubjectAdapter extends RecyclerView.Adapter<MineSubjectAdapter.ViewHolder> {

    private OnItemClickListener itemClickListener;
    private List<LearnMineSubjectResp.DataBean.DataListBean> listBeans;
    private int type;

    public MineSubjectAdapter(List<LearnMineSubjectResp.DataBean.DataListBean> list, int type) {
        this.listBeans = list;
        this.type = type;
    }

    @NonNull
    @Override
    public MineSubjectAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject_mine, parent, false);
        return new MineSubjectAdapter.ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull final MineSubjectAdapter.ViewHolder holder, final int position) {
        // A null entry skips all binding, so the row keeps the texts, image and click handler from
        // its previous bind.
        final LearnMineSubjectResp.DataBean.DataListBean bean = listBeans.get(position);
        if (null != bean) {
            holder.creator.setText(String.format("创建教师：%s", bean.getCreatorName()));
            holder.group.setText(String.format("课题分类：%s", getGroupName(bean)));
            holder.title.setText(bean.getName());
            // Subject type codes in the record start at 1 while the lookup starts at 0, hence the
            // minus one: code 3 becomes case 2, and codes outside 1 to 6 give an empty name.
            holder.type.setText(String.format("课题类型：%s", getSubjectNameByType(bean.getSubjectType() - 1)));
            String serverUrl = Prefs.getPrefs().getServerUrl();
            // Drops the last five characters of the stored server URL, then appends a slash and
            // the picture path; a stored URL shorter than five characters makes substring throw
            // StringIndexOutOfBoundsException.
            String url = serverUrl.substring(0, serverUrl.length() - 5) + "/" + bean.getDescriptionPicturePath();

            Glide.with(holder.itemView.getContext())
                    .load(url)
                    .into(holder.img);
            // Team state codes are also 1-based, so state 2 becomes case 1.
            setStatusByState(bean.getTopicTeamState() - 1, holder.status);
            // The listener field is read when the row is tapped, not when it is bound, so a
            // listener set after binding still gets taps; with none set, taps do nothing.
            holder.itemView.setOnClickListener(v -> {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(position, bean);
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener<LearnMineSubjectResp.DataBean.DataListBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The first matching branch wins. Type 1 with school id 1 maps only by level A or B, so type
     * 1, school 1 with any other level reaches the last branch and yields an empty string. Type 2
     * maps regardless of school or level. When type is 1 the level string must not be null,
     * because equals is called on it.
     */
    private String getGroupName(LearnMineSubjectResp.DataBean.DataListBean bean) {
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

    /**
     * Shades the whole label with a background color and sets the R.color.c_fff text color for
     * every state. Cases 4 and 5 keep the initial ARGB color. The default case gives empty text,
     * so its span covers zero characters and nothing is shaded.
     */
    private void setStatusByState(int state, TextView status) {
        String content = "";
        int sColor = 0xFFB8B9B8;
        switch (state) {
            case 0:
                content = "未开始";
                sColor = 0xFF5288E7;
                break;
            case 1:
                sColor = 0xFF8CC475;
                content = "审核中";
                break;
            case 2:
                sColor = 0xFF8CC475;
                content = "进行中";
                break;
            case 3:
                sColor = 0xFFFC7A71;
                content = "未通过";
                break;
            case 4:
                content = "已结题";
                break;
            case 5:
                content = "已中断";
                break;
            default:
                content = "";
                sColor = 0xFF5288E7;
                break;
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
        spannableString.setSpan(new BackgroundColorSpan(sColor), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        status.setText(spannableString);
        status.setTextColor(ContextCompat.getColor(status.getContext(), R.color.c_fff));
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
                typeName = "文史哲";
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
     * Looks up the row's views once per inflated row, so each bind reuses them instead of
     * searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RoundRectImageView img;
        private TextView title;
        private TextView type;
        private TextView group;
        private TextView creator;
        private TextView status;

        public ViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.item_mine_img);
            title = view.findViewById(R.id.item_mine_title);
            type = view.findViewById(R.id.item_mine_type);
            group = view.findViewById(R.id.item_mine_group);
            creator = view.findViewById(R.id.item_mine_creator);
            status = view.findViewById(R.id.item_mine_status);
        }
    }
}
