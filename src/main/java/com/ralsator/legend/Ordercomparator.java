/*
 * Orders ServerInfo objects by last login time, newest first; passing any other type fails the
 * cast with ClassCastException.
 */
package com.ralsator.legend;

import java.util.Comparator;

/**
 * 自定义排序方式：按最后登录时间降序
 */
class Ordercomparator implements Comparator<Object> {

  @Override
  public int compare(Object object1, Object object2) {// 实现接口中的方法
    long x1 = ((ServerInfo) object1).getLastLoginTime();
    long x2 = ((ServerInfo) object2).getLastLoginTime();

    // Comparing explicitly avoids the overflow of a long subtraction; for example, 200 against 100
    // returns -1, so 200 sorts first.
    if (x1 > x2) {
      return -1;
    } else if (x1 < x2) {
      return 1;
    } else {
      return 0;
    }
  }

}
