/*
 * Orders AreaInfo items by the PinyinLetterHelper value for each ctname, with null names treated
 * as empty; ties keep their list order because Collections.sort is stable.
 */
package com.cydemex.client.activity.city;

import com.cydemex.client.bean.AreaInfo;

import java.util.Comparator;

/**
 * @Description: 按拼音排序
 */
public class PinyinComparator implements Comparator<AreaInfo>
{

	@Override
    public int compare(AreaInfo o1, AreaInfo o2)
	{
		return PinyinLetterHelper.getPinyinFirstLetter(o1.ctname != null ? o1.ctname : "")
		        .compareTo(PinyinLetterHelper.getPinyinFirstLetter(o2.ctname != null ? o2.ctname : ""));
	}
}
