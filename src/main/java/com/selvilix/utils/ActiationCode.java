package com.selvilix.utils;

public class ActiationCode {

	private enum activaCode {
		kjdhks29,
		dsfo12fs,
		a2sd4nok,
		pkks23zx,
		onhs2h8a,
		xhew21mx,
		sbj21asu,
		hsds18sd,
		xkcn17sd,
		xjsn12ns,
		bcxz273s,
		xcbu3211,
		yus31do8,
		ks8s8xuh,
		okmb87bv,
		ijn876pl,
		fgvb8ug6,
		qsd34ffr,
		fhesgg78,
		dfgfdgh4,
		bfewd44d,
		fd54dgsr,
		dretbcx4,
		dftet43d,
		cvhfg32d,
		ewtnf32f,
		fy4ds4yd,
		dfds5346,
		hty74fds,
		yrths43d,
		ljfg1295,
		hgtu4567,
		y789jy45,
		th4568yu,
		r45678fd,
		lk78sd89,
		ssw45689,
		s5f6f7h7,
		aa88cf00,
		yv0943xc,
		a12sw258,
		sds773sd,
		xkoi123d,
		dnfd978s,
		ckc08dl1,
		xcmxo865,
		omyud3d8,
		cmv6hd8d,
		udmp678c,
		usl32ok4
		
	}
	
	/**
	 * Checks whether the given code is one of the known activation codes.
	 * @param inputCode the code to check
	 * @return true if the code matches a known activation code
	 */
	public boolean isValidCode(String inputCode){
		boolean result = false;
		 activaCode[] acCodes = activaCode.values();
	        for (activaCode code : acCodes) {
	            if (code.toString().equals(inputCode)) {
	                result = true;
	                break;
	            }
	        }
		return result;
	}
}
