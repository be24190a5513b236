package com.renronor.util.algorithm;

import com.renronor.model.Floor;
import com.renronor.model.Mall;
import com.renronor.model.RSSIRecord;
import com.renronor.model.Track;

import java.util.Hashtable;
import java.util.List;

/**
 * 定位管理器
 * 
 */
public class LocatorManager {

	/**
	 * One locator instance is shared by every static call below.
	 */
	private final static RssiLocator locator = new RssiLocator();

	/**
	 * 合并过滤多次采样的RSSI
	 * 
	 * @return 过滤后的RSSI记录
	 */
	public final static List<RSSIRecord> filtRSSIs(Hashtable<Long, List<RSSIRecord>> rssis) {
		return locator.mergeSamples(rssis);
	}

	/**
	 * 任一RSSI记录的设备属于商场某层时即认为在商场内
	 */
	public final static boolean isInMall(Mall m, List<RSSIRecord> rssis) {
		// A null mall, null floor map, or null or empty record list yields false. The first record
		// whose sn is a position key on any floor returns true.
		if (m != null && m.getL() != null && rssis != null && rssis.size() > 0) {
			for (Floor floor : m.getL().values()) {
				for (RSSIRecord record : rssis) {
					if (floor.getPoss().containsKey(record.getSn())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 定位
	 * @param m
	 *            库
	 * @param rssis
	 *            强信号
	 * @param lm
	 *            定位算法 AREA, PATH, PATH_DIST
	 * @return 定位到的轨迹点
	 */
	public final static Track locate(Mall m, List<RSSIRecord> rssis, LocateMode lm) {
		// This entry point always passes null as the fourth argument.
		return locator.locate(m, rssis, lm, null);
	}

	/**
	 * 定位方法 AREA, PATH, PATH_DIST
	 */
	public static enum LocateMode {
		AREA, PATH, PATH_DIST
	}
}
