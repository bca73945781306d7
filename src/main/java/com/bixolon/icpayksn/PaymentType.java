package com.bixolon.icpayksn;

/**
 * Which menu buttons the main screen shows and enables, and how far the current payment has
 * come. A caller's request shows only the button of its own payment, disabled, because that
 * payment starts by itself.
 */
public class PaymentType {

	private boolean cardButtonVisible;
	private boolean cardButtonEnabled;
	private boolean creditApprovalVisible;
	private boolean creditApprovalEnabled;
	private boolean creditCancelVisible;
	private boolean creditCancelEnabled;
	private boolean cashApprovalVisible;
	private boolean cashApprovalEnabled;
	private boolean cashCancelVisible;
	private boolean cashCancelEnabled;
	private boolean completed;

	/**
	 * The payment buttons start shown and enabled for a person at the counter, hidden for a
	 * caller's request. The card button is only shown by a card-number request.
	 */
	public PaymentType(boolean menuVisible) {
		creditApprovalVisible = creditCancelVisible = cashApprovalVisible = cashCancelVisible = menuVisible;
		creditApprovalEnabled = creditCancelEnabled = cashApprovalEnabled = cashCancelEnabled = menuVisible;
	}

	public void setCardButtonVisible(boolean visible) { cardButtonVisible = visible; }
	public void setCardButtonEnabled(boolean enabled) { cardButtonEnabled = enabled; }
	public void setCreditApprovalVisible(boolean visible) { creditApprovalVisible = visible; }
	public void setCreditApprovalEnabled(boolean enabled) { creditApprovalEnabled = enabled; }
	public void setCreditCancelVisible(boolean visible) { creditCancelVisible = visible; }
	public void setCreditCancelEnabled(boolean enabled) { creditCancelEnabled = enabled; }
	public void setCashApprovalVisible(boolean visible) { cashApprovalVisible = visible; }
	public void setCashApprovalEnabled(boolean enabled) { cashApprovalEnabled = enabled; }
	public void setCashCancelVisible(boolean visible) { cashCancelVisible = visible; }
	public void setCashCancelEnabled(boolean enabled) { cashCancelEnabled = enabled; }

	public boolean isCardButtonVisible() { return cardButtonVisible; }
	public boolean isCardButtonEnabled() { return cardButtonEnabled; }
	public boolean isCreditApprovalVisible() { return creditApprovalVisible; }
	public boolean isCreditApprovalEnabled() { return creditApprovalEnabled; }
	public boolean isCreditCancelVisible() { return creditCancelVisible; }
	public boolean isCreditCancelEnabled() { return creditCancelEnabled; }
	public boolean isCashApprovalVisible() { return cashApprovalVisible; }
	public boolean isCashApprovalEnabled() { return cashApprovalEnabled; }
	public boolean isCashCancelVisible() { return cashCancelVisible; }
	public boolean isCashCancelEnabled() { return cashCancelEnabled; }

	/**
	 * Only a card-number request shows the card button.
	 */
	public boolean isCardNumberOnly() { return cardButtonVisible; }

	public void setCompleted(boolean completed) { this.completed = completed; }
	public boolean isCompleted() { return completed; }

	/**
	 * The screens mark a payment answered; nothing here depends on it.
	 */
	public void setResponded(boolean responded) { }
}
