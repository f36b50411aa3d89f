/*
 * Shows a flippable payment card inflated from a layout. The constructor inflates the views and
 * reads the creditcard attributes. It then fills in the number, CVV, expiry, holder name and VIP
 * title, and styles the chip, logos and outlines with the CardTheme chosen from the number. A tap
 * flips between the two sides with two FlipAnimations of equal settings, one for the outlines and
 * one for the contents. Showing the back also runs a ten-second shimmer and fade on the slogan.
 * The cardNumber field carries the number from setCardNumber to applyCardTheme.
 */
package com.privetra.fui.pay.widget.creditcard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.privetra.common.config.AppSettings;
import com.privetra.common.image.DateUtil;
import com.privetra.fui.R;
import com.privetra.fui.pay.PayHelper;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;

public class CreditCardView extends FrameLayout implements View.OnClickListener 
{
	private String cardNumber;
	private ShimmerFrameLayout slogan;
	private boolean colorfulCard;

	public CreditCardView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		readAttributes(attrs);
	}

	@Override
	public void onClick(View v) 
	{
		if(isFrontShown())
		{
			showBackCard();
		}
		else
		{
			showFrontCard();
		}
		EventTracker.track(getContext(), ButtonType.VipCard);
	}

	public boolean isFrontShown() 
	{
		View frontOutline = findViewById(R.id.front_card_outline);
		// A layout without the front outline counts as showing the back, so onClick then shows the
		// front.
		if(frontOutline == null)
		{
			return false;
		}
		return frontOutline.getVisibility() == View.VISIBLE;
	}

	private void initViews() 
	{
		cardNumber = "";
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true adds the layout as this view's children, which every
		// later findViewById relies on.
		inflater.inflate(R.layout.view_creditcard, this, true);
		slogan = (ShimmerFrameLayout) findViewById(R.id.pay_slogan);
		setOnClickListener(this);
	}

	private void readAttributes(AttributeSet attrs)
	{
		// The views must exist before any attribute is applied, because each setter looks up its
		// TextView by id.
		initViews();
		// attributes are read by their index in R.styleable.creditcard
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.creditcard,0,0);
		String cardholderName = array.getString(1);
		String expiry = array.getString(0);
		String cardNumber = array.getString(2);

		// Defaults when an attribute is absent: colorful true, chip shown, CVV 0 (shown blank) and
		// side 1, which leaves the side visibility set by the layout.
		colorfulCard = array.getBoolean(4, true);
		// chip
		boolean showChip = array.getBoolean(6, true);
		if(!showChip)
		{
			View chip = findViewById(R.id.chip_container);
			if(chip != null)
			{
				// INVISIBLE rather than GONE keeps the chip's space, so the rest of the front
				// layout does not shift.
				chip.setVisibility(INVISIBLE);
			}
		}

		int cvv = array.getInt(5, 0);
		int shownSide = array.getInt(3, 1);
		//set all views
		setCardNumber(cardNumber);
		setCVV(cvv);
		setCardExpiry(expiry);
		loadVipType();
		setCardHolderName(cardholderName);
		if(shownSide == 0)showFrontInstant();
		// This runs after setCardNumber because the theme is chosen from the stored cardNumber.
		applyCardTheme();
		// recycle comes last because the TypedArray cannot be read after it is returned.
		array.recycle();
	}

	private void animateFlip(boolean frontFlip, boolean immediate)
	{
		View cardOutlineContainer = findViewById(R.id.card_outline_container);
		View frontCardOutline = findViewById(R.id.front_card_outline);
		View backCardOutline = findViewById(R.id.back_card_outline);
		View frontCardContainer = findViewById(R.id.front_card_container);
		View backCardContainer = findViewById(R.id.back_card_container);
		View cardContainer = findViewById(R.id.card_container);
		if(immediate)
		{
			// The immediate path only swaps the visibility of the content containers; it runs no
			// animation and leaves the outlines as they are.
			frontCardContainer.setVisibility(frontFlip?View.VISIBLE:View.GONE);
			backCardContainer.setVisibility(frontFlip?View.GONE:View.VISIBLE);
		}
		else
		{
			int time = AppSettings.getAnimationDuration();
			{
				// The center values come from measured sizes, which are zero before the views are
				// laid out.
				FlipAnimation flipAnimation = new FlipAnimation(frontCardOutline, backCardOutline,
						frontCardOutline.getWidth() / 2, backCardOutline.getHeight() / 2);
				Interpolator interpolator = new OvershootInterpolator(0.5f);
				flipAnimation.setInterpolator(interpolator);
				flipAnimation.setDuration(time);
				if(frontFlip)
				{
					flipAnimation.setFrontFirst();
				}
				flipAnimation.setRotations(3);
				flipAnimation.setDirection(2);
				cardOutlineContainer.startAnimation(flipAnimation);
			}
			{
				// These are the same settings as the outline flip, so the contents and the
				// outlines turn together.
				FlipAnimation flipAnimation = new FlipAnimation(frontCardContainer, backCardContainer,
						frontCardContainer.getWidth() / 2, backCardContainer.getHeight() / 2);
				Interpolator interpolator = new OvershootInterpolator(0.5f);
				flipAnimation.setInterpolator(interpolator);
				flipAnimation.setDuration(time);
				if(frontFlip)
				{
					flipAnimation.setFrontFirst();
				}
				flipAnimation.setRotations(3);
				flipAnimation.setDirection(2);
				cardContainer.startAnimation(flipAnimation);
			}
		}
	}

	public void setCardNumber(String cardNumber)
	{
		// A null number is stored as empty, which CardTheme then treats like a missing last
		// character.
		if(cardNumber == null)
		{
			cardNumber = "";
		}
		this.cardNumber = cardNumber;
		final String formatted = CardFormatter.format(cardNumber, " ");
		// show card number
		TextView card_number = (TextView) findViewById(R.id.front_card_number);
		card_number.setText(formatted);
	}

	public void setCVV(int cvv) 
	{
		// Zero is the attribute default and shows as blank text.
		if(cvv == 0)
		{
			setCVV("");
		}
		else
		{
			setCVV(String.valueOf(cvv));
		}
	}

	public void showFrontCard() 
	{
		// Only the shimmer is stopped here; the fade and the delayed stop started by showBackCard
		// keep running.
		slogan.stopShimmer();
		animateFlip(true, false);
	}

	public void showBackCard() 
	{
		slogan.setVisibility(View.VISIBLE);
		// The shimmer repeats six times while the slogan fades to transparent over 10 s. The end
		// action then hides the slogan, and a separate delayed runnable stops the shimmer at the
		// same moment.
		slogan.setShimmer(new Shimmer.AlphaHighlightBuilder().setRepeatCount(6).build());
		CreditCardView that = this;
		Runnable runnable = () -> that.hideSlogan();
		slogan.animate().alpha(0).setDuration(10000).withEndAction(runnable).start();
		Runnable runnable1 = () -> that.stopShimmer();
		postDelayed(runnable1, 10000);
		slogan.startShimmer();
		animateFlip(false, false);
	}

	private void hideSlogan()
	{
		slogan.setVisibility(View.GONE);
		// Alpha returns to 1 after hiding, so the next showBackCard starts from an opaque slogan.
		slogan.animate().setDuration(50).alpha(1).start();
	}

	private void stopShimmer()
	{
		slogan.stopShimmer();
	}

	public void showFrontInstant() 
	{
		animateFlip(true, true);
	}

	public void setCVV(String ccv) 
	{
		if(ccv == null)
		{
			ccv = "";
		}
		TextView ccv_number = (TextView) findViewById(R.id.back_card_cvv);
		ccv_number.setText(ccv);
	}

	public void loadVipType() 
	{
		setVIPType(PayHelper.getVipTitle());
	}

	private void setVIPType(String vipType) 
	{
		TextView vip = (TextView) findViewById(R.id.vip_type);
		vip.setText(vipType);
	}

	public void setCardExpiryForce(String valid_until)
	{
		// show expiry
		TextView card_valid_until = (TextView) findViewById(R.id.front_card_expiry);
		card_valid_until.setText(valid_until);
		// an expiry more than 160 years away is shown as life long
		long day = DateUtil.parseMonthDayYear(valid_until) / DateUtil.DAY;
		long year = day / 365;
		if(year > 160)
		{
			card_valid_until.setText(R.string.life_long);
		}
	}

	private void setCardExpiry(String valid_until) 
	{
		// A null expiry skips formatExpiry and shows blank.
		if(valid_until == null)
		{
			valid_until = "";
		}
		else
		{
			valid_until = CardFormatter.formatExpiry(valid_until);
		}
		setCardExpiryForce(valid_until);
	}

	public void setCardHolderName(String card_holder_name)
	{
		if(card_holder_name == null)
		{
			card_holder_name = "";
		}

		final String text;

		// Names longer than ten characters are cut, e.g. "ABCDEFGHIJKL" shows as "ABCDEFGHIJ".
		if(card_holder_name.length() > 10) 
		{
			text = card_holder_name.substring(0, 10);
		} 
		else 
		{
			text = card_holder_name;
		}
		// show card holder name
		TextView card_holder = (TextView) findViewById(R.id.front_card_holder_name);
		card_holder.setText(text);
	}

	private void applyCardTheme()
	{
		CardTheme theme = CardTheme.forCardNumber(cardNumber);
		View cardOutlineContainer = findViewById(R.id.card_outline_container);
		View chipContainer = findViewById(R.id.chip_container);
		View chipInnerContainer = findViewById(R.id.chip_inner_view);
		View backOutline = findViewById(R.id.back_card_outline);
		View frontOutline = findViewById(R.id.front_card_outline);
		// chip
		chipContainer.setBackgroundResource(theme.getChipRes());
		chipInnerContainer.setBackgroundResource(theme.getChipInnerRes());
		// logo
		ImageView frontlogo = (ImageView) cardOutlineContainer.findViewById(R.id.logo_img);
		frontlogo.setImageResource(theme.getLogoRes());
		{
			View backCardContainer = findViewById(R.id.back_card_container);
			ImageView backlogo = (ImageView) backCardContainer.findViewById(R.id.logo_img);
			backlogo.setImageResource(theme.getLogoRes());
		}
		// When colorfulCard is false, the outlines keep the background set by the layout.
		if(colorfulCard)
		{
			backOutline.setBackgroundResource(theme.getBackgroundRes());
			frontOutline.setBackgroundResource(theme.getBackgroundRes());
		}
	}
}
