/*
 * Holds one order as plain state: sums, times, tariff, route points, cashless payments and flags,
 * each behind a getter and setter with no logic between them. The route and payment getters return
 * the live objects, so callers fill a new box in place, as the tests do with getSource().name. The
 * matching setters swap in a whole new object. A fresh box starts with order id -1, zeros and
 * false elsewhere, null strings, and empty, non-null points and lists.
 */
package ru.zenrenix.www.misc;

import java.util.ArrayList;

/**
 * An order: its sums, route, payments and state. A new order has no id yet (-1) and empty points
 * and lists to fill.
 */
public class OrderBox {
    /**
     * -1 marks an id not yet given; the storage tests save border orders with -1 and load them
     * back with ids 1, 2 and 3.
     */
    private int mOrderId = -1;
    /**
     * Stays 0 until set; the tests get back the msg id passed to saveOrderBox.
     */
    private int mOrderMsgId;
    /**
     * Picks the kind the storage files an order under; the tests load both kinds together but find
     * and count only simple ones.
     */
    private boolean mBorder;
    /**
     * Sums are floats, so a value such as 0.1 is only approximated; halves like 1.5 are held
     * exactly.
     */
    private float mCashSum;
    private float mCashlessSum;
    private float mBonusSum;
    private float mBankCardSum;
    private float mSum;
    private float mTotalSum;
    private float mCostForDriver;
    private String mOrderBillExtra;
    private double mOrderTripDistance;
    private long mOrderTripTime;
    private long mStartTime;
    private long mFinishTime;
    private int mTariffId;
    /**
     * Starts empty rather than null, so payments can be appended to a new box at once.
     */
    private ArrayList<PaymentInfo> mCashlessPayment = new ArrayList<>();
    private RoutePoint mSource = new RoutePoint();
    /**
     * Capacity 0 only sizes the backing array; the list grows as stops are added.
     */
    private RoutePoints mStops = new RoutePoints(0);
    /**
     * Nothing here keeps its length equal to the stop count; the round-trip test adds one duration
     * for its one stop.
     */
    private ArrayList<Integer> mStopDurations = new ArrayList<>();
    private RoutePoint mDestination = new RoutePoint();
    private boolean mOrderSuccess;
    private boolean mUseOnlyOperSum;
    private String mTaximeterLog;
    private String mBorderGuid;

    public int getOrderId() {
        return mOrderId;
    }

    public void setOrderId(int orderId) {
        mOrderId = orderId;
    }

    public int getOrderMsgId() {
        return mOrderMsgId;
    }

    public void setOrderMsgId(int orderMsgId) {
        mOrderMsgId = orderMsgId;
    }

    public boolean isBorder() {
        return mBorder;
    }

    public void setBorder(boolean border) {
        mBorder = border;
    }

    public float getCashSum() {
        return mCashSum;
    }

    public void setCashSum(float cashSum) {
        mCashSum = cashSum;
    }

    public float getCashlessSum() {
        return mCashlessSum;
    }

    public void setCashlessSum(float cashlessSum) {
        mCashlessSum = cashlessSum;
    }

    public float getBonusSum() {
        return mBonusSum;
    }

    public void setBonusSum(float bonusSum) {
        mBonusSum = bonusSum;
    }

    public float getBankCardSum() {
        return mBankCardSum;
    }

    public void setBankCardSum(float bankCardSum) {
        mBankCardSum = bankCardSum;
    }

    public float getSum() {
        return mSum;
    }

    public void setSum(float sum) {
        mSum = sum;
    }

    public float getTotalSum() {
        return mTotalSum;
    }

    public void setTotalSum(float totalSum) {
        mTotalSum = totalSum;
    }

    public float getCostForDriver() {
        return mCostForDriver;
    }

    public void setCostForDriver(float costForDriver) {
        mCostForDriver = costForDriver;
    }

    public String getOrderBillExtra() {
        return mOrderBillExtra;
    }

    public void setOrderBillExtra(String orderBillExtra) {
        mOrderBillExtra = orderBillExtra;
    }

    public double getOrderTripDistance() {
        return mOrderTripDistance;
    }

    public void setOrderTripDistance(double orderTripDistance) {
        mOrderTripDistance = orderTripDistance;
    }

    public long getOrderTripTime() {
        return mOrderTripTime;
    }

    public void setOrderTripTime(long orderTripTime) {
        mOrderTripTime = orderTripTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getFinishTime() {
        return mFinishTime;
    }

    public void setFinishTime(long finishTime) {
        mFinishTime = finishTime;
    }

    public int getTariffId() {
        return mTariffId;
    }

    public void setTariffId(int tariffId) {
        mTariffId = tariffId;
    }

    /**
     * Returns the stored list itself, so adding to it changes this box.
     */
    public ArrayList<PaymentInfo> getCashlessPayment() {
        return mCashlessPayment;
    }

    /**
     * Stores the given list as is, with no copy and no null check, so later changes to that list
     * show in this box.
     */
    public void setCashlessPayment(ArrayList<PaymentInfo> cashlessPayment) {
        mCashlessPayment = cashlessPayment;
    }

    public RoutePoint getSource() {
        return mSource;
    }

    public void setSource(RoutePoint source) {
        mSource = source;
    }

    public RoutePoints getStops() {
        return mStops;
    }

    public void setStops(RoutePoints stops) {
        mStops = stops;
    }

    public ArrayList<Integer> getStopDurations() {
        return mStopDurations;
    }

    public void setStopDurations(ArrayList<Integer> stopDurations) {
        mStopDurations = stopDurations;
    }

    public RoutePoint getDestination() {
        return mDestination;
    }

    public void setDestination(RoutePoint destination) {
        mDestination = destination;
    }

    public boolean getOrderSuccess() {
        return mOrderSuccess;
    }

    public void setOrderSuccess(boolean orderSuccess) {
        mOrderSuccess = orderSuccess;
    }

    public boolean getUseOnlyOperSum() {
        return mUseOnlyOperSum;
    }

    public void setUseOnlyOperSum(boolean useOnlyOperSum) {
        mUseOnlyOperSum = useOnlyOperSum;
    }

    public String getTaximeterLog() {
        return mTaximeterLog;
    }

    public void setTaximeterLog(String taximeterLog) {
        mTaximeterLog = taximeterLog;
    }

    /**
     * Nothing here ties this to isBorder(); the round-trip test sets it on a simple order.
     */
    public String getBorderGuid() {
        return mBorderGuid;
    }

    public void setBorderGuid(String borderGuid) {
        mBorderGuid = borderGuid;
    }
}
