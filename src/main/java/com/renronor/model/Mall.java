package com.renronor.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Mall implements Serializable {

	private static final long serialVersionUID = -1849384330795171645L;
	
	// 商城ID
	private int id;
	
	// 所在城市ID
	private int cityId;
	
	// 商城LOGO主数据索引
	private String logo;
	
	// 商城类型
	private int type;
	
	// 商城名称
	private String nm;
	
	// 地址
	private String addr;
	
	private double lat;
	
	private double lng;
	
	private int w;
	
	private int h;
	
	private float ratio;
	
	private float interAngle;
	
	// 关键字
	private String keyWords;
	
	// 首字母缩写
	private String abbr;
	
	private int focus_count;
	
	private double dataSize;
	
	// 全景数据主数据索引
	private String dataFile;
	
	// 商城详细信息主数据索引
	private String detailFile;
	
	private HashMap<Integer, Floor> l;			// 楼层索引

	private HashMap<Integer, Path> ps;	// 路径索引
	
	private HashMap<Integer, ShopDetail> shopDetails;
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the cityId
	 */
	public int getCityId() {
		return cityId;
	}

	/**
	 * @param cityId the cityId to set
	 */
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	/**
	 * @return the lat
	 */
	public double getLat() {
		return lat;
	}

	/**
	 * @param lat the lat to set
	 */
	public void setLat(double lat) {
		this.lat = lat;
	}

	/**
	 * @return the lng
	 */
	public double getLng() {
		return lng;
	}

	/**
	 * @param lng the lng to set
	 */
	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * @return the logo
	 */
	public String getLogo() {
		return logo;
	}

	/**
	 * @param logo the logo to set
	 */
	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the nm
	 */
	public String getNm() {
		return nm;
	}

	/**
	 * @param nm the nm to set
	 */
	public void setNm(String nm) {
		this.nm = nm;
	}

	/**
	 * @return the keyWords
	 */
	public String getKeyWords() {
		return keyWords;
	}

	/**
	 * @param keyWords the keyWords to set
	 */
	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}
	
	/**
	 * @return the abbr
	 */
	public String getAbbr() {
		return abbr;
	}

	/**
	 * @param abbr the abbr to set
	 */
	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}

	/**
	 * @return the w
	 */
	public int getW() {
		return w;
	}

	/**
	 * @param w the w to set
	 */
	public void setW(int w) {
		this.w = w;
	}

	/**
	 * @return the h
	 */
	public int getH() {
		return h;
	}

	/**
	 * @param h the h to set
	 */
	public void setH(int h) {
		this.h = h;
	}

	/**
	 * @return the ratio
	 */
	public float getRatio() {
		return ratio;
	}

	/**
	 * @param ratio the ratio to set
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	/**
	 * @return the interAngle
	 */
	public float getInterAngle() {
		return interAngle;
	}

	/**
	 * @param interAngle the interAngle to set
	 */
	public void setInterAngle(float interAngle) {
		this.interAngle = interAngle;
	}

	/**
	 * @return the addr
	 */
	public String getAddr() {
		return addr;
	}

	/**
	 * @param addr the addr to set
	 */
	public void setAddr(String addr) {
		this.addr = addr;
	}

	/**
	 * @return the focus_count
	 */
	public int getFocus_count() {
		return focus_count;
	}

	/**
	 * @param focus_count the focus_count to set
	 */
	public void setFocus_count(int focus_count) {
		this.focus_count = focus_count;
	}
	
	/**
	 * May return null, since nm is not required to be set.
	 */
	@Override
	public String toString() {
		return nm;
	}

	/**
	 * @return the l
	 */
	public HashMap<Integer, Floor> getL() {
		return l;
	}

	/**
	 * @param l the l to set
	 */
	public void setL(HashMap<Integer, Floor> l) {
		this.l = l;
	}

	/**
	 * @return the ps
	 */
	public HashMap<Integer, Path> getPs() {
		return ps;
	}

	/**
	 * @param ps the ps to set
	 */
	public void setPs(HashMap<Integer, Path> ps) {
		this.ps = ps;
	}

	/**
	 * @return the dataFile
	 */
	public String getDataFile() {
		return dataFile;
	}

	/**
	 * @param dataFile the dataFile to set
	 */
	public void setDataFile(String dataFile) {
		this.dataFile = dataFile;
	}

	/**
	 * @return the detailFile
	 */
	public String getDetailFile() {
		return detailFile;
	}

	/**
	 * @param detailFile the detailFile to set
	 */
	public void setDetailFile(String detailFile) {
		this.detailFile = detailFile;
	}

	/**
	 * @return the shopDetails
	 */
	public HashMap<Integer, ShopDetail> getShopDetails() {
		return shopDetails;
	}

	/**
	 * @param shopDetails the shopDetails to set
	 */
	public void setShopDetails(HashMap<Integer, ShopDetail> shopDetails) {
		this.shopDetails = shopDetails;
	}

	/**
	 * @return the texImages
	 */
	public List<String> getTexImages() {
		return texImages;
	}

	/**
	 * @param texImages the texImages to set
	 */
	public void setTexImages(List<String> texImages) {
		this.texImages = texImages;
	}

	/**
	 * @return the shopTextures
	 */
	public HashMap<Integer, float[]> getShopTextures() {
		return shopTextures;
	}

	/**
	 * @param shopTextures the shopTextures to set
	 */
	public void setShopTextures(HashMap<Integer, float[]> shopTextures) {
		this.shopTextures = shopTextures;
	}

	/**
	 * texImages and shopTextures are declared here but are not used by equals, hashCode or sync.
	 * Only copy touches them.
	 */
	private List<String> texImages;
	private HashMap<Integer, float[]> shopTextures;
	
	/**
	 * @return the dataSize
	 */
	public double getDataSize() {
		return dataSize;
	}

	/**
	 * @param dataSize the dataSize to set
	 */
	public void setDataSize(double dataSize) {
		this.dataSize = dataSize;
	}


	/**
	 * Compares every scalar and string field except the maps and lists. The strings are compared
	 * exactly, as hashCode hashes them. Float.compare and Double.compare make NaN equal NaN and
	 * make 0.0 differ from -0.0.
	 */
	public boolean equals(Object o) {

		boolean flag = false;
		if(this == o) {
			flag = true;
		}else if(o != null && getClass() == o.getClass()) {
			Mall that = (Mall)o;
			if(cityId != that.cityId) {
				flag = false;
			}
			else if(focus_count != that.focus_count) {
				flag = false;
			}
			else if(h != that.h) {
				flag = false;
			}
			else if(id != that.id) {
				flag = false;
			}
			else if(Float.compare(that.interAngle, interAngle) != 0) {
				flag = false;
			}
			else if(Double.compare(that.lat, lat) != 0) {
				flag = false;
			}
			else if(Double.compare(that.lng, lng) != 0) {
				flag = false;
			}
			else if(Float.compare(that.ratio, ratio) != 0) {
				flag = false;
			}
			else if(type != that.type) {
				flag = false;
			}
			else if(w != that.w) {
				flag = false;
			}
			else if(addr != null ? !addr.equals(that.addr) : that.addr != null) {
				flag = false;
			}
			else if(keyWords != null ? !keyWords.equals(that.keyWords) : that.keyWords != null) {
				flag = false;
			}
			else if(abbr != null ? !abbr.equals(that.abbr) : that.abbr != null) {
				flag = false;
			}
			else if(dataFile != null ? !dataFile.equals(that.dataFile) : that.dataFile != null) {
				flag = false;
			}
			else if(detailFile != null ? !detailFile.equals(that.detailFile) : that.detailFile != null) {
				flag = false;
			}
			else if(logo != null ? !logo.equals(that.logo) : that.logo != null) {
				flag = false;
			}
			else if(nm != null ? !nm.equals(that.nm) : that.nm != null) {
				flag = false;
			}
			else if(Double.compare(that.dataSize, dataSize) != 0) {
				flag = false;
			}
			else {
				flag = true;
			}

		}
		return flag;
	}

	/**
	 * Folds the fields in as 31 * result + field. For example, id 1 and cityId 2 give 31 * 1 + 2 =
	 * 33 before lat is added. Every other scalar and string field follows the same step; the maps
	 * and lists are left out, as in equals.
	 */
	public int hashCode() {
		int result = id;
		result = 31 * result + cityId;
		long temp;
		// A double is folded to int by XOR-ing its high and low 32 bits. 0.0 therefore adds 0.
		temp = Double.doubleToLongBits(lat);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(lng);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (logo != null ? logo.hashCode() : 0);
		result = 31 * result + type;
		result = 31 * result + (nm != null ? nm.hashCode() : 0);
		result = 31 * result + w;
		result = 31 * result + h;
		// -0.0f == +0.0f is true in Java, so both zeros add 0. Any other value adds its float
		// bits.
		result = 31 * result + (ratio != +0.0f ? Float.floatToIntBits(ratio) : 0);
		result = 31 * result + (interAngle != +0.0f ? Float.floatToIntBits(interAngle) : 0);
		result = 31 * result + (addr != null ? addr.hashCode() : 0);
		result = 31 * result + (keyWords != null ? keyWords.hashCode() : 0);
		result = 31 * result + (abbr != null ? abbr.hashCode() : 0);
		result = 31 * result + focus_count;
		result = 31 * result + (dataFile != null ? dataFile.hashCode() : 0);
		result = 31 * result + (detailFile != null ? detailFile.hashCode() : 0);
		temp = Double.doubleToLongBits(dataSize);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
	
	/**
	 * Does nothing when another is null or has a different id. It copies only the descriptive
	 * fields. id, dataFile, detailFile, the maps and the lists are left untouched.
	 */
	public void sync(Mall another) {
		if(another != null && (another.id == id)) {
			cityId = another.cityId;
			focus_count = another.focus_count;
			h = another.h;
			interAngle = another.interAngle;
			lat = another.lat;
			lng = another.lng;
			ratio = another.ratio;
			type = another.type;
			w = another.w;
			addr = another.addr;
			keyWords = another.keyWords;
			abbr = another.abbr;
			logo = another.logo;
			nm = another.nm;
			dataSize = another.dataSize;
		}
	}
	
	/**
	 * Same id rule as sync. The two file indexes get new String objects, but l, ps, shopDetails,
	 * texImages and shopTextures are shared by reference. A later change through either Mall is
	 * therefore seen by both.
	 */
	public void copy(Mall another) {
		if(another != null && (another.id == id)) {
			sync(another);
			// null stays null. Otherwise the result is a distinct String with the same characters.
			dataFile = another.dataFile == null ? null : String.copyValueOf(another.dataFile.toCharArray());
			detailFile = another.detailFile == null ? null : String.copyValueOf(another.detailFile.toCharArray());
			l = another.l;
			ps = another.ps;
			shopDetails = another.shopDetails;
			texImages = another.texImages;
			shopTextures = another.shopTextures;
		}
	}
}
