package com.selvilix.activity.adapter.entity;

/**
 * 排行榜返回数据 (findHomeBank)，与 ExpertBean 结构相同：msg、ret、rankData[]、user。
 */
public class MonthBean extends ExpertBean {
}
