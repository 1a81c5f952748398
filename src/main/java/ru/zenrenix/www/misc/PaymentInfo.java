package ru.zenrenix.www.misc;

/**
 * One cashless payment of an order.
 */
public class PaymentInfo {
    public float amount;
    public String phone;
    public String approval;
    public String payment;
    public String pan;
    public int cardType;
    public int date;
}
