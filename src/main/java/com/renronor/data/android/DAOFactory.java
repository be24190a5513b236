/*
 * Hands out one lazily created instance of each DAO implementation from a single process-wide
 * factory. Each getter creates its implementation on the first call, then binds it to the
 * SQLCipher database passed in and returns it, so all callers share the same object.
 */
package com.renronor.data.android;

import com.renronor.data.android.impl.CityDAOImpl;
import com.renronor.data.android.impl.MallDAOImpl;
import com.renronor.data.android.impl.MarkDAOImpl;
import com.renronor.data.android.impl.ShopTypeDAOImpl;
import com.renronor.data.android.impl.StarDAOImpl;

import net.sqlcipher.database.SQLiteDatabase;

public class DAOFactory {

	private final static DAOFactory instance = new DAOFactory();
	
	private CityDAOImpl cityDAO;
	private MallDAOImpl mallDAO;
	private ShopTypeDAOImpl shopTypeDAO;
	private MarkDAOImpl markDAO;
	private StarDAOImpl starDAO;
	
	
	private DAOFactory() {
	
	}

	public final static DAOFactory GetInstance() {
		return instance;
	}

	public CityDAO getCityDAO(SQLiteDatabase db) {
		if (cityDAO == null) {
			cityDAO = new CityDAOImpl();
		}
		// Runs on every call, not only on creation, so a later call with another database switches
		// the shared DAO for everyone who holds it.
		cityDAO.setDb(db);
		return cityDAO;
	}
	
	public MallDAO getMallDAO(SQLiteDatabase db) {
		if (mallDAO == null) {
			mallDAO = new MallDAOImpl();
		}
		mallDAO.setDb(db);
		return mallDAO;
	}
	
	public ShopTypeDAO getShopTypeDAO(SQLiteDatabase db) {
		if (shopTypeDAO == null) {
			shopTypeDAO = new ShopTypeDAOImpl();
		}
		shopTypeDAO.setDb(db);
		return shopTypeDAO;
	}
	
	public MarkDAO getMarkDAO(SQLiteDatabase db) {
		if (markDAO == null) {
			markDAO = new MarkDAOImpl();
		}
		markDAO.setDb(db);
		return markDAO;
	}
	
	public StarDAO getStarDAO(SQLiteDatabase db) {
		if (starDAO == null) {
			starDAO = new StarDAOImpl();
		}
		starDAO.setDb(db);
		return starDAO;
	}
}
