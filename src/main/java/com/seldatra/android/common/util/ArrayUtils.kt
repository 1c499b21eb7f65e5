/*
 * Null-tolerant helpers for lists and arrays. A null list counts as empty. The distinct helpers
 * compare items with equals through contains or ==, keep the first occurrence and keep the order.
 * Mutating helpers change the list in place and return how many items they added or removed.
 */
package com.seldatra.android.common.util

object ArrayUtils {
    const val DEFAULT_JOIN_SEPARATOR = ","

    /**
     * 获取 List 的长度，当目标为 null 时返回 0
     */
    fun <V> getSize(sourceList: List<V>?): Int {
        return sourceList?.size ?: 0
    }

    /**
     * 判断 List 是否为空
     */
    fun <V> isEmpty(sourceList: List<V>?): Boolean {
        return sourceList == null || sourceList.isEmpty()
    }

    /**
     * 分割成字符串
     */
    fun join(list: List<String>, separator: Char): String {
        return join(list, separator.toString())
    }

    /**
     * 分割成字符串
     */
    @JvmOverloads
    fun join(list: List<String>, separator: String? = DEFAULT_JOIN_SEPARATOR): String {
        // An empty list gives an empty string, so no separator is ever written alone.
        if (isEmpty(list)) {
            return ""
        }
        val sep = separator ?: DEFAULT_JOIN_SEPARATOR
        val builder = StringBuilder()
        for (i in list.indices) {
            builder.append(list[i])
            // The separator goes only between items, so ["a","b"] with "," gives "a,b".
            if (i != list.size - 1) {
                builder.append(sep)
            }
        }
        return builder.toString()
    }

    /**
     * 追加 List 的一个 item，当目标为 null 或者已经存在时不追加
     *
     * @return 是否执行了新增操作
     */
    fun <V> addDistinctEntry(sourceList: MutableList<V>?, entry: V): Boolean {
        // Short-circuit order matters: add runs only when the list is non-null and does not
        // already contain the entry.
        return sourceList != null && !sourceList.contains(entry) && sourceList.add(entry)
    }

    /**
     * 将两个 list 合并 - 不允许重复(若存在相同对象)
     *
     * @return 新增的数量
     */
    fun <V> addDistinctList(sourceList: MutableList<V>?, entryList: List<V>): Int {
        if (sourceList == null || isEmpty(entryList)) {
            return 0
        }
        val size = sourceList.size
        for (v in entryList) {
            if (!sourceList.contains(v)) {
                sourceList.add(v)
            }
        }
        // The size difference also handles duplicates inside entryList, because contains already
        // sees items added earlier; adding [x,x] to [] returns 1.
        return sourceList.size - size
    }

    /**
     * 对目标 List 做去重
     *
     * @return 移除的数量
     */
    fun <V> distinctList(sourceList: MutableList<V>): Int {
        if (isEmpty(sourceList)) {
            return 0
        }
        val size = sourceList.size
        var distinctLen = sourceList.size
        // The range is fixed when the loop starts, but once i reaches the shrunken size, j starts
        // past the end, so no index out of range is read.
        for (i in 0 until distinctLen) {
            var j = i + 1
            while (j < distinctLen) {
                if (sourceList[i] == sourceList[j]) {
                    sourceList.removeAt(j)
                    distinctLen = sourceList.size
                    // This cancels the j++ below, so the item that shifted into slot j is checked
                    // next; in [a,a,a], removing index 1 moves the third a there.
                    j--
                }
                j++
            }
        }
        return size - sourceList.size
    }

    /**
     * Invert List
     */
    fun <V> invertList(sourceList: List<V>): List<V> {
        // An empty list is returned as the same instance, while a non-empty one gives a new list.
        if (isEmpty(sourceList)) {
            return sourceList
        }
        val list: MutableList<V> = ArrayList(sourceList.size)
        var size = sourceList.size
        // The pre-decrement walks the indices from size-1 down to 0.
        while (--size >= 0) {
            list.add(sourceList[size])
        }
        return list
    }

    /**
     * 判断 数组是否为空
     */
    fun <T> isEmpty(datas: Array<T>?): Boolean {
        return datas == null || datas.size <= 0
    }
}
