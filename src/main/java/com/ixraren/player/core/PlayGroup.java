/*
 * Builds a tree of titled index ranges [begin, end) over a flat list of programs. The tree is
 * either cut into fixed-size chunks or grown from a name path per item supplied by a PathMaker. It
 * then maps between a flat index and the child position at each level. Ranges are stored in
 * mBegin, mEnd and mChildren; a null mChildren marks a leaf. The tree is parcelled recursively
 * with an inline child count.
 */
package com.ixraren.player.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @class PlayGroup
 * 
 * 播放分组。
 */
public class PlayGroup implements Parcelable, Dumpable
{
    /**
     * Used when a PathMaker returns null, so that item lands in an untitled child directly under
     * the root.
     */
    private static String[] sEmptyPath = new String[0];
    private String mTitle;
    private int mBegin;
    private int mEnd;
    List<PlayGroup> mChildren;
    
    public interface PathMaker
    {
        /**
         * 返回每一集的分组路径。
         * 
         * @param index 序号
         * @return 名称路径。索引0->top，序号递增
         */
        String[] getPath(int index);
    }
    
    /**
     * @constr
     */
    public PlayGroup()
    {
    }

    /**
     * @constr
     * 
     * @param title 标题
     * @param begin 起始索引
     * @param end 结束索引
     */
    public PlayGroup(String title, int begin, int end)
    {
        mTitle = title;
        mBegin = begin;
        mEnd = end;
    }

    /**
     * @constr
     * 
     * @param title 标题
     * @param begin 起始索引
     * @param end 结束索引
     * @param children 孩子
     */
    public PlayGroup(String title, int begin, int end, List<PlayGroup> children)
    {
        mTitle = title;
        mBegin = begin;
        mEnd = end;
        mChildren = children;
    }

    /**
     * @internal
     * 
     * @param title 标题
     */
    private PlayGroup(String title)
    {
        // Begin and end start at 0. During add, a leaf's mEnd counts its items, and finish later
        // turns that count into an absolute end.
        mTitle = title;
        mBegin = 0;
        mEnd = 0;
    }

    /**
     * Descends one path element per call. It appends to the last child when the title matches and
     * otherwise opens a new child, so only consecutive items with the same name share a group. At
     * level == path.length it opens a null-titled child, and the next call counts the item there;
     * path {"A"} therefore ends in a null leaf under "A".
     */
    private void add(String[] path, int level)
    {
        if (path == null) {
            path = sEmptyPath;
        }
        if (level > path.length) {
            mEnd++;
        } else {
            String title = null;
            if (level < path.length) {
                title = path[level];
            }
            PlayGroup last;
            if (mChildren == null) {
                mChildren = new ArrayList<PlayGroup>();
                last = new PlayGroup(title);
                mChildren.add(last);
            } else {
                last = mChildren.get(mChildren.size() - 1);
                // The reference test lets two null titles match; equals handles the named case.
                if (title != last.mTitle && (title == null || !title.equals(last.mTitle))) {
                    last = new PlayGroup(title);
                    mChildren.add(last);
                }
            }
            last.add(path, level + 1);
        }
    }

    /**
     * Hands out ranges depth-first from the running offset. A leaf's count becomes begin + count.
     * An inner node's mEnd is still 0, so it becomes the last child's end. For paths A, A, B this
     * gives A = [0,2), B = [2,3) and root = [0,3).
     */
    private int finish(int begin) 
    {
        mBegin = begin;
        if (mChildren != null) {
            for (PlayGroup child : mChildren) {
                begin = child.finish(begin);
            }
            // A group whose only child is the untitled leaf becomes a leaf itself; a null child
            // mixed with named siblings is kept.
            if (mChildren.size() == 1 && mChildren.get(0).mTitle == null) {
                mChildren = null;
            }
        }
        mEnd += begin;
        
        return mEnd;
    }
    
    /**
     * 创建树形播放分组
     * 
     * <p>将每programsPerGroup个节目分为一组，如第1集\~第30集为一组，第31\~60集为一组。当节目数小于等于programsPerGroup时，不创建子分组。
     * <p>当一组节目数超过programsPerGroup，分子分组。每个子分组不少于programsPerGroup，每个分组内的子分组不超过groups个，如"1-10"、"11-20"。
     * 
     * @param total 最外层节目总数
     * @param programsPerGroup 一组节目数
     * @param groups 每个分组内的子分组数上限
     * 
     * @return 根分组。可通过getChildren()访问各子分组。
     */
    public static PlayGroup createGroupTree(int total, int programsPerGroup, int groups)
    {
        return createGroupTree("%0w-%0w", total, programsPerGroup, groups);
    }
    
    /**
     * 创建树形播放分组
     * 
     * <p>将每programsPerGroup个节目分为一组，如第1集\~第30集为一组，第31\~60集为一组。当节目数小于等于programsPerGroup时，不创建子分组。
     * <p>当一组节目数超过programsPerGroup，分子分组。每个子分组不少于programsPerGroup，每个分组内的子分组不超过groups个，如"1-10"、"11-20"。
     * 
     * @param format 组名称。format的格式化串中，"%0w"和"% w"表示序号。
     * @param total 最外层节目总数
     * @param programsPerGroup 一组节目数
     * @param groups 每个分组内的子分组数上限
     * 
     * @return 根分组。可通过getChildren()访问各子分组。
     */
    public static PlayGroup createGroupTree(String format, int total, int programsPerGroup, int groups)
    {
        // Width is the digit count of total, capped at 5. For total 120, "%0w-%0w" becomes
        // "%03d-%03d" and titles read "001-030".
        int w;
        if (total < 10) {
            w = 1;
        } else if (total < 100) {
            w = 2;
        } else if (total < 1000) {
            w = 3;
        } else if (total < 10000) {
            w = 4;
        } else {
            w = 5;
        }
        return createGroupTree(format.replace("%0w", "%0" + w + "d").replace("% w", "% " + w + "d"), total, 0, 
                programsPerGroup, groups);
    }

    /**
     * 从begin开始，递归创建total个节目的分组
     */
    public static PlayGroup createGroupTree(String format, int total, int begin, int programsPerGroup, int groups)
    {
        // The title shows 1-based first and last numbers, since end is exclusive.
        int cur = begin;
        int end = cur + total;
        String title = String.format(format, begin + 1, end);
        if (total <= programsPerGroup) { // 组内不分组
            return new PlayGroup(title, begin, end);
        } else {
            List<PlayGroup> grps = new ArrayList<PlayGroup>();
            // Grows t to the smallest programsPerGroup × groups^k with t × groups ≥ total, so each
            // level has at most groups children. programsPerGroup must be positive and groups at
            // least 2, or this loop never ends.
            int t = programsPerGroup;
            while (t * groups < total) {
                t *= groups;
            }
            while (cur < end) {
                // Every child gets t items except the last, which takes the remainder. For total
                // 250, 30 per group and 3 groups, t = 90 gives [0,90), [90,180) and [180,250), and
                // the last of these splits into 30, 30 and 10.
                grps.add(createGroupTree(format, (cur + t) < end ? t : end - cur, cur, programsPerGroup, groups));
                cur += t;
            }
            return new PlayGroup(title, begin, end,grps);
        }
    }
    
    /**
     * 创建多层树形播放分组
     * 
     * @param maker 生成分组路径
     * @return 根分组。可通过getChildren()访问各子分组。
     */
    public static PlayGroup createGroupTree(PathMaker maker, int total)
    {
        PlayGroup root = new PlayGroup();
        String[] path;
        // finish must run after every item has been added, because add only counts items and the
        // ranges exist only after finish.
        for (int i = 0; i < total; ++i) {
            path = maker.getPath(i);
            root.add(path, 0);
        }
        root.finish(0);
        return root;
    }

    /**
     * 分组标题
     * 
     * @return 分组标题
     */
    public String getTitle()
    {
        // Untitled groups from the path builder read as "".
        return mTitle == null ? "" : mTitle;
    }

    /**
     * 分组起始索引
     * 
     * @return 起始索引
     */
    public int getBegin()
    {
        return mBegin;
    }
    
    /**
     * 分组结束索引
     * 
     * @return 结束索引
     */
    public int getEnd()
    {
        return mEnd;
    }
    
    /**
     * 分组大小
     * 
     * @return 分组节目数
     */
    public int getSize()
    {
        return mEnd - mBegin;
    }
    
    /**
     * 计算多级树中的路径位置
     * 
     * @param index 元素索引
     * @return 多级树索引
     */
    public int[] getIndexs(int index)
    {
        // Takes the first child whose end exceeds index, then appends the offset inside the final
        // leaf. In the 250 tree, index 100 gives [1, 0, 10]. Returns null when index lies outside
        // this group.
        int[] arr = null;
        if (index >= mBegin && index < mEnd) {
            ArrayList<Integer> list = new ArrayList<Integer>();
            PlayGroup grp = this;
            while (grp.mChildren != null) {
                for (int i = 0; i < grp.mChildren.size(); i++) {
                    PlayGroup cld = grp.mChildren.get(i);
                    if (cld.mEnd > index) {
                        list.add(i);
                        grp = cld;
                        break;
                    }
                }
            }
            list.add(index - grp.mBegin);
            arr = new int[list.size()];
            for (int i = 0; i < list.size(); ++i) {
                arr[i] = list.get(i);
            }
        }
        return arr;
    }

    /**
     * 获取指定位置元素索引
     * 
     * @param indexs 多级树索引
     * 
     * @return 元素索引
     */
    public int getIndex(int[] indexs)
    {
        // Inverse of getIndexs: [1, 0, 10] maps back to 90 + 10 = 100.
        return getIndex(indexs, 0);
    }

    /**
     * 获取指定位置分组
     * 
     * @param index 元素索引
     * @param level 分组级别
     * 
     * @return 分组
     */
    public PlayGroup getGroup(int index, int level)
    {
        // Stops at a leaf even if levels remain. Returns null past the end or when index falls
        // before a child's begin.
        if (index >= mEnd) {
            return null;
        }
        if (level == 0 || mChildren == null) {
            return this;
        }
        for (PlayGroup cld : mChildren) {
            if (index < cld.mBegin) {
                return null;
            } else if (index < cld.mEnd) {
                return cld.getGroup(index, level - 1);
            }
        }
        return null;
    }

    /**
     * At a leaf exactly one entry must remain as the offset, otherwise the result is -1. The
     * offset itself is added without a range check.
     */
    private int getIndex(int[] indexs,  int level)
    {
        return (hasChild() && level < indexs.length) ? getChildren().get(indexs[level]).getIndex(indexs, level + 1) : 
            (indexs.length == level + 1 ? mBegin + indexs[level] : -1);
    }
    
    /**
     * 子分组
     * 
     * @return 子分组
     */
    public List<PlayGroup> getChildren()
    {
        return mChildren;
    }
    
    /**
     * 是否有子分组
     * 
     * @return true / false
     */
    public boolean hasChild()
    {
        // An empty child list counts as having no children.
        return mChildren != null && !mChildren.isEmpty();
    }
    
    @Override
    public String toString()
    {
        return mTitle + " " + mBegin + " - " + mEnd;
    }

    @Override
    public void dump(Dumpper dumpper)
    {
        // Only the children are dumped; this group's own title and range are not.
        if (mChildren != null) {
            dumpper.dump(mChildren);
        }
    }
    
    // ------------ Parcelable ------------
    
    public static final Parcelable.Creator<PlayGroup> CREATOR = new Parcelable.Creator<PlayGroup>()
    {
        @Override
        public PlayGroup createFromParcel(Parcel in)
        {
            return new PlayGroup(in);
        }

        @Override
        public PlayGroup[] newArray(int size)
        {
            return new PlayGroup[size];
        }
    };
    
    @Override
    public int describeContents()
    {
        return 0;
    }

    PlayGroup(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags)
    {
        dest.writeString(mTitle);
        dest.writeInt(mBegin);
        dest.writeInt(mEnd);
        // Marks null children with -1 and n children with -(n + 2), so 3 children write -5 and an
        // empty list writes -2. Children follow inline with no class header.
        if (mChildren == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(-mChildren.size() - 2);
            for (PlayGroup cld : mChildren) {
                cld.writeToParcel(dest, parcelableFlags);
            }
        }
    }
    
    protected void readFromParcel(Parcel source)
    {
        mTitle = source.readString();
        mBegin = source.readInt();
        mEnd = source.readInt();
        int n = source.readInt();
        // Decodes -(n + 2) back to n and reads each child directly through CREATOR, matching the
        // headerless inline writes.
        if (n < -1) {
            n = -n - 2;
            mChildren = new ArrayList<PlayGroup>();
            while (n > 0) {
                PlayGroup cld = CREATOR.createFromParcel(source);
                mChildren.add(cld);
                --n;
            }
        } else if (n >= 0) {
            mChildren = new ArrayList<PlayGroup>();
            while (n > 0) {
                PlayGroup cld = source.readParcelable(PlayGroup.class.getClassLoader());
                mChildren.add(cld);
                --n;
            }
        }
    }
    
}
