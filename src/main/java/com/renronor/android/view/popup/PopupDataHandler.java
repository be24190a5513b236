package com.renronor.android.view.popup;

/**
 * 数据更新回调接口
 *
 */
public interface PopupDataHandler<DataKeyType>
{
	/**
	 * 更新数据请求的准备状态, 立即恢复按钮状态或者置灰按钮.
	 * 
	 * @param bDataReady 数据是否已准备完成.
	 * @param id ID
	 */
	void toggleDataReadiness(boolean bDataReady, DataKeyType id);
}
