/*
 * Holds the second step of a profile form: country, mother languages, second languages and
 * birthday. The host may pass an existing User through setUser before the view is created, and
 * onViewCreated then prefills the views from it. Choices come back from picker activities
 * (requests 0, 2 and 3) and from SelectBirthdayDialog. Each choice replaces the matching field and
 * clears all error marks. validateInfo needs a country and both language lists but not a birthday.
 * collectUser writes only the chosen values back into the same User.
 */
package cc.selsanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.SelectBirthdayDialog;
import cc.selsanix.activity.SelectUserCountryActivity;
import cc.selsanix.activity.SelectNativeLangActivity;
import cc.selsanix.activity.SelectSecondLangActivity;
import cc.selsanix.datacenter.model.CountryInfo;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.FileReadUtil;
import cc.selsanix.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileOtherInfoFragment extends Fragment implements View.OnClickListener, SelectBirthdayDialog.OnBirthdaySelectedListener {

	private TextView countryText;

	private TextView motherLangText;
	
	private TextView secondLangText;

	private TextView birthdayText;

	/**
	 * Null means no country chosen. It is set by findCountryName during prefill or by the country
	 * picker result.
	 */
	private CountryInfo country = null;
	
	/**
	 * Null means not chosen. An empty list still passes validateInfo, which only checks for null.
	 */
	private List<LanguageInfo> motherLangs;
	private List<LanguageInfo> secondLangs;

	private User user = null;

	/**
	 * Set only from the dialog. A prefilled birthday stays in the User and isn't copied here.
	 */
	private String birthday;
	
	/**
	 * Reads the whole country list on each call and searches it by code. A match also stores the
	 * CountryInfo in the country field. An unknown or empty code returns "" and leaves country as
	 * it was.
	 */
	private String findCountryName(String country) {
		String name = "";
		if (!StringUtil.isEmpty(country)) {
			List<CountryInfo> countries = FileReadUtil
					.readCountryList(getActivity());
			for (CountryInfo c : countries) {
				if (country.equals(c.getC())) {
					name = c.getName();
					this.country = c;
					break;
				}
			}
		}
		
		return name;
	}

	/**
	 * For example, English and French give "English,French"; an empty list gives "".
	 */
	private String joinLanguageNames(List<LanguageInfo> langs) {
		String name = "";
		for (int i = 0; i < langs.size(); i++) {
			if (i != 0)
				name += ",";
			name += langs.get(i).getFullName();
		}
		return name;
	}

	/**
	 * Needs the views bound, so setUser has to be called before onViewCreated for the prefill to
	 * show.
	 */
	private void fillViews() {
		if (user != null && !StringUtil.isEmpty(user.getBirthday())) {
			birthdayText.setText(user.getBirthday());
		}
		if (user != null && !StringUtil.isEmpty(user.getCountry())) {
			countryText.setText(findCountryName(user.getCountry()));
		}
		if (user != null && user.getSecondLangss() != null) {
			secondLangs = user.getSecondLangss();
			secondLangText.setText(joinLanguageNames(user.getSecondLangss()));
		}
		if (user != null && user.getMotherLangs() != null) {
			motherLangs = user.getMotherLangs();
			motherLangText.setText(joinLanguageNames(user.getMotherLangs()));
		}
	}

	private void clearErrors() {
		countryText.setError(null);
		motherLangText.setError(null);
		secondLangText.setError(null);
		birthdayText.setError(null);
	}

	@Override
	public void onBirthdaySelected(int year, int month, int day) {
		// Fields are joined without padding. For example, 2000, 3, 5 gives "2000-3-5".
		birthday = year + "-" + month + "-" + day;
		birthdayText.setText(birthday);
		clearErrors();
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean validateInfo() {
		boolean validated = false;
		// Stops at the first missing choice and marks only that row.
		if (country == null) {
			countryText.setError(getString(R.string.error_country_msg));
		} else if (motherLangs == null) {
			motherLangText.setError(getString(R.string.error_mother_msg));
		} else if (secondLangs == null) {
			secondLangText.setError(getString(R.string.error_second_msg));
		}else {
			validated = true;
		}
		return validated;
	}

	/**
	 * Returns null if setUser was never called. Values not chosen leave the User's existing fields
	 * untouched.
	 */
	public User collectUser() {
		if (user != null) {
			if (country != null) {
				user.setCountry(country.getC());
			}
			if (motherLangs != null) {
				user.setMotherLangs(motherLangs);
			}
			if (secondLangs != null) {
				user.setSecondLangss(secondLangs);
			}
			if (!StringUtil.isEmpty(birthday)) {
				user.setBirthday(birthday);
			}
		}
		return user;
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any result clears the error marks. A null intent, such as from cancelling, resets that
		// choice to null and shows the countrytip placeholder, even on the language rows.
		clearErrors();
		switch (requestCode) {
		case 0:
			if (intent == null) {
				country = null;
				countryText.setText(getString(R.string.countrytip));
			} else {
				// The country picker returns a whole CountryInfo under the "countryCode" extra.
				country = (CountryInfo) intent.getSerializableExtra("countryCode");
				countryText.setText(country.getName());
			}
			break;
		case 2:
			if (intent == null) {
				motherLangs = null;
				motherLangText.setText(getString(R.string.countrytip));
			} else {
				// The extra is assumed to be an ArrayList of LanguageInfo; the cast is unchecked.
				motherLangs = (ArrayList<LanguageInfo>) intent.getSerializableExtra("lang");
				motherLangText.setText(joinLanguageNames(motherLangs));
			}
			break;
		case 3:
			if (intent == null) {
				secondLangs = null;
				secondLangText.setText(getString(R.string.countrytip));
			} else {
				secondLangs = (ArrayList<LanguageInfo>) intent.getSerializableExtra("lang");
				secondLangText.setText(joinLanguageNames(secondLangs));
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.select_country_row:
			intent = new Intent(getActivity(), SelectUserCountryActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.select_birthday_row:
			SelectBirthdayDialog birthdayDialog = new SelectBirthdayDialog();
			birthdayDialog.setOnBirthdaySelectedListener(this);
			birthdayDialog.show(getActivity().getSupportFragmentManager(), "SelectBirthdayDialog");
			break;
		case R.id.select_nativeLang_row:
			intent = new Intent(getActivity(), SelectNativeLangActivity.class);
			if (motherLangs != null) {
				// The current selection is passed to the picker, and only when one exists.
				intent.putExtra("mother_langs", (Serializable) motherLangs);
			}
			startActivityForResult(intent, 2);
			break;
		case R.id.select_secondLang_row:
			intent = new Intent(getActivity(), SelectSecondLangActivity.class);
			if (secondLangs != null) {
				intent.putExtra("second_langs", (Serializable) secondLangs);
			}
			startActivityForResult(intent, 3);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile_other_info,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View countryRow = view.findViewById(R.id.select_country_row);
		countryRow.setOnClickListener(this);
		View birthdayRow = view.findViewById(R.id.select_birthday_row);
		birthdayRow.setOnClickListener(this);
		View nativeLangRow = view.findViewById(R.id.select_nativeLang_row);
		nativeLangRow.setOnClickListener(this);
		View secondLangRow = view.findViewById(R.id.select_secondLang_row);
		secondLangRow.setOnClickListener(this);
		countryText = (TextView) view.findViewById(R.id.select_country_value);
		birthdayText = (TextView) view.findViewById(R.id.select_birthday_value);
		motherLangText = (TextView) view.findViewById(R.id.select_native_lang);
		secondLangText = (TextView) view.findViewById(R.id.select_second_lang);
		// Prefill runs only after all text views are bound.
		fillViews();
	}
}
