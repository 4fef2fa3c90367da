/*
 * Orders ServerInfo objects by last login time, oldest first, the inverse of Ordercomparator; for
 * example, 100 against 200 returns -1, so 100 sorts ahead.
 */
package com.ralsator.legend;

import java.util.Comparator;

/**
 * 自定义排序方式：按最后登录时间升序
 */
class Reversecomparator implements Comparator<Object> {

  @Override
  public int compare(Object object1, Object object2) {
    long x1 = ((ServerInfo) object1).getLastLoginTime();
    long x2 = ((ServerInfo) object2).getLastLoginTime();

    if (x1 > x2) {
      return 1;
    } else if (x1 < x2) {
      return -1;
    } else {
      return 0;
    }
  }

}
