package com.rensaRio.lib;

// 登录信息服务
interface IiLodoLogin {
	void Init();
	void Destroy();
	void SaveAccount(String account);
	void SavePassword(String password);
	void SaveHeadImgURL(String headImgUrl);
	void SaveNickname(String nickname);
	void SaveAge(int age);
	void SaveSex(int sex);
	String GetAccount();
	String GetPassword();
	String GetHeadImgURL();
	String GetNickname();
	int GetAge();
	int GetSex();
}
