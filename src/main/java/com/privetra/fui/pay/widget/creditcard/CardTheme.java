/*
 * Derives a card's look from its card number. forCardNumber takes the character code of the last
 * character and reduces it modulo each table size to pick a background, a logo and a matching chip
 * pair. It stores those resource ids in a plain holder that the card view reads. randomBackground
 * draws from the same background table using the shared UiHelper random.
 */
package com.privetra.fui.pay.widget.creditcard;

import com.privetra.fui.R;
import com.privetra.fui.utils.UiHelper;

public class CardTheme 
{
	private static final int[] backgrounds = {
			R.drawable.card_bg_brown,
			R.drawable.card_bg_green,
			R.drawable.card_bg_pink,
			R.drawable.card_bg_default,
			R.drawable.card_bg_purple,
			R.drawable.card_bg_blue,

	};
	
	private int chipRes;
	private int chipInnerRes;
	private int logoRes;
	private int backgroundRes;

	public int getBackgroundRes() 
	{
		return backgroundRes;
	}

	public void setBackgroundRes(int backgroundRes) 
	{
		this.backgroundRes = backgroundRes;
	}

	public int getChipRes() 
	{
		return chipRes;
	}
	public void setChipRes(int chipRes) 
	{
		this.chipRes = chipRes;
	}
	public int getChipInnerRes() 
	{
		return chipInnerRes;
	}
	public void setChipInnerRes(int chipInnerRes) 
	{
		this.chipInnerRes = chipInnerRes;
	}
	public int getLogoRes() 
	{
		return logoRes;
	}
	public void setLogoRes(int logoRes) 
	{
		this.logoRes = logoRes;
	}

	static CardTheme forCardNumber(String cardNumber)
	{
		CardTheme theme = new CardTheme();
		int last;
		try
		{
			last = cardNumber.charAt(cardNumber.length()-1);
		}
		catch (Exception e)
		{
			// A null or empty number ends up here, so code 0 picks the first background, the first
			// chip pair and card_logo_visa.
			last = '\0';
		}
		// the last character of the card number picks the look
		int backgroundIndex = last % backgrounds.length;

		// Example: a number ending in '4' has code 52, which gives background 52 % 6 = 4 (purple),
		// chip 52 % 2 = 0 and logo 52 % 3 = 1 (card_logo_master).
		int chipIndex = last % 2;

		int logoIndex = last % 3;

		int[] logoList = new int[] {
				R.drawable.card_logo_visa,
				R.drawable.card_logo_master,
				android.R.color.transparent,
		};

		theme.setLogoRes(logoList[logoIndex]);
		theme.setBackgroundRes(backgrounds[backgroundIndex]);
		// The chip and its inner part use the same index, so their colors always match.
		theme.setChipRes(new int[]
				{
						R.drawable.card_chip,
						R.drawable.card_chip_yellow
				}[chipIndex]);

		theme.setChipInnerRes(new int[]
				{
						R.drawable.card_chip_inner,
						R.drawable.card_chip_yellow_inner
				}[chipIndex]);

		return theme;
	}

	public static int randomBackground() 
	{
		return backgrounds[UiHelper.random.nextInt(backgrounds.length)];
	}

}
