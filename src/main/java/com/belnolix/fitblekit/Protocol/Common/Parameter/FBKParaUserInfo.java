/*
 * Plain mutable holder for user profile values. Setters store whatever they receive without range
 * checks, and unset fields stay 0, so an unset gender reads as female.
 */
package com.belnolix.fitblekit.Protocol.Common.Parameter;

/**
 *  Description :  用户信息
 */
public class FBKParaUserInfo {

    /**
     * Only weight is fractional; every other value is a whole number.
     */
    private double weight;   //体重 kg
    private int age;         //年龄
    private int height;      //身高 cm
    private int stepSize;    //步长 cm
    private int gender;      //0-女;1-男
    private int stepGoal;    //步数目标

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getStepSize() {
        return stepSize;
    }

    public void setStepSize(int stepSize) {
        this.stepSize = stepSize;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getStepGoal() {
        return stepGoal;
    }

    public void setStepGoal(int stepGoal) {
        this.stepGoal = stepGoal;
    }
}
