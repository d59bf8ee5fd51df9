/*
 * Picks the tags whose type equals any of the given TagType values, keeping input order; null or
 * empty input gives an empty list.
 */
package com.solnovio.financing.utils;

import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagsUtils {
    /**
     * 获取一个标签列表中所有给定类型标签列表的标签
     * 
     * @param tags 完整的标签列表
     * @param tType 需要从完整标签列表中挑选出的某中标签，参考{@link Const.TagType} 定义
     * @return 从完整标签列表中挑选出的标签列表，可能长度为0
     */
    public static final List<Tag> filterTagBytType(List<Tag> tags,
            Const.TagType... tType) {
        List<Tag> ret = new ArrayList<Tag>();
        if (tags == null || tags.size() == 0)
            return ret;

        for (Tag t : tags) {
            for (Const.TagType type : tType) {
                if (type == t.type) {
                    ret.add(t);
                    // Break so a tag is added once even when a type is passed twice; passing no
                    // types yields an empty list.
                    break;
                }
            }
        }
        return ret;
    }
}
