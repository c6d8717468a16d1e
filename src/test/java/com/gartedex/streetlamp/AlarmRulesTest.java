/*
 * Unit checks of two helpers used by the alarm screens. HistoryAlarmFrag.detailToShort keeps at
 * most 20 characters and appends "..." when the text is longer. DateUtil.transdateTogetSelfstrDate
 * reformats a 14-digit yyyyMMddHHmmss server stamp into the given pattern.
 */
package com.gartedex.streetlamp;

import static org.junit.Assert.assertEquals;

import com.gartedex.streetlamp.fragment.HistoryAlarmFrag;
import com.gartedex.streetlamp.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alarm rules: the short alarm text and the alarm date formats. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

    @Test
    public void shortTextKeepsTwentyCharacters() {
        assertEquals("", HistoryAlarmFrag.detailToShort(""));
        assertEquals("12345678901234567890", HistoryAlarmFrag.detailToShort("12345678901234567890"));
        // 21 characters in: the first 20 are kept and "..." is added.
        assertEquals("12345678901234567890...", HistoryAlarmFrag.detailToShort("123456789012345678901"));
        assertEquals("配电柜前门被打开，持续 18 分钟未关闭...", HistoryAlarmFrag.detailToShort("配电柜前门被打开，持续 18 分钟未关闭，请确认是否为维护作业"));
    }

    @Test
    public void alarmTimesConvertFromTheServerFormat() {
        assertEquals("03/05", DateUtil.transdateTogetSelfstrDate("20240305081502", "MM/dd"));
        // "20240305081502" splits as 2024, 03, 05, 08, 15, 02 and is rewritten in the requested
        // pattern.
        assertEquals("2024/03/05 08:15:02", DateUtil.transdateTogetSelfstrDate("20240305081502", "yyyy/MM/dd HH:mm:ss"));
        assertEquals("12/31", DateUtil.transdateTogetSelfstrDate("20231231235959", "MM/dd"));
        // Text that is not a 14-digit stamp, an empty string and null all yield an empty string,
        // with no exception.
        assertEquals("", DateUtil.transdateTogetSelfstrDate("no time", "MM/dd"));
        assertEquals("", DateUtil.transdateTogetSelfstrDate("", "MM/dd"));
        assertEquals("", DateUtil.transdateTogetSelfstrDate(null, "MM/dd"));
    }
}
