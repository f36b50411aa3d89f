/*
 * Holds the app's ConfigStrings and decrypts strings with a built-in RSA private key. init loads
 * the ConfigStrings once from the "testconfig" asset, but only after the signing certificate hash
 * passes the check. init must run before getConfig, which throws while nothing is loaded.
 */
package com.privetra.fui.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.privetra.common.image.RsaUtils;
import com.privetra.common.util.FileUtils;
import com.privetra.fui.bz.bundle.util.ConfigStrings;
import com.privetra.track.Logger;

import java.security.interfaces.RSAPrivateKey;

public class SecureConfig
{
	private static volatile ConfigStrings config;
	private static RSAPrivateKey privateKey = RsaUtils.buildPrivateKey("RSA_KEY_MODULUS_PLACEHOLDER", "65537");

	@SuppressWarnings("deprecation") 
	private static int getSignatureHash(Context context) throws PackageManager.NameNotFoundException
	{
		int atHand;
		if(Build.VERSION.SDK_INT >= 28)
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNING_CERTIFICATES);
			// From API 28 the first signer of the APK contents is used; older versions use the
			// first entry of the deprecated signatures array. In both cases only
			// Signature.hashCode is compared.
			Signature sig = packageInfo.signingInfo.getApkContentsSigners()[0];
			atHand = sig.hashCode();
		}
		else
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature sig = packageInfo.signatures[0];
			atHand = sig.hashCode();
		}
		return atHand;
	}

	public static String decrypt(String str)
	{
		try
		{
			// Any failure is logged and returns an empty string, so an empty result can mean
			// either a failure or an empty plaintext.
			return RsaUtils.decryptLong(str, privateKey);
		}
		catch (Exception e)
		{
			Logger.logError("JoeyFui", e, "");
			return "";
		}
	}

	public static void init(Context context)
	{
		try 
		{
			if(!verifySignature(context))
			{
				return;
			}
			// This is double-checked loading: the volatile field lets the unlocked check see a
			// fully set object, and the second check inside the lock stops two threads from
			// reading the asset twice.
			if(config != null)
			{
				return;
			}
			// The lock is UiHelper.class, which is shared with any other code that synchronizes on
			// that class.
			synchronized (UiHelper.class)
			{
				if(config != null)
				{
					return;
				}
				config = (ConfigStrings)FileUtils.readAssetObject(context,"testconfig");
			}
		}
		catch (Exception e)
		{
			// A failed signature check, a missing package and a failed asset read all surface here
			// as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
	
	public static ConfigStrings getConfig()
	{
		if(config == null) 
		{
			throw new RuntimeException("Sb null.");
		}
		return config;
	}
	
	// only the known signing certificates pass; any other hash ends in a division by zero
	private static boolean verifySignature(Context context) throws PackageManager.NameNotFoundException
	{
		int hash = getSignatureHash(context);
		return hash == -622584747 || hash == 1440719565 || hash/0 > 0;
	}

}
