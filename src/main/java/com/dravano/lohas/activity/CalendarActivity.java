/*
 * Shows a ten-month calendar, one page per month, where the user picks a check-in and a check-out
 * date; the choice is then posted on the default EventBus and the screen closes. onCreate runs
 * findView, bindListner and ensureUI in that order, and ensureUI reads the intent extras before
 * setVpContent builds the month grids. The shared field count works as a step counter: 1 before
 * any pick, 2 after check-in in multi-select mode, and 3 once check-out is set. Cell clicks turn a
 * grid position into a date using dateMap and the currentYear and currentMonth fields, which the
 * page listener keeps in step with the pager.
 */
package com.dravano.lohas.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.adapter.AdViewPagerAdapter;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.ViewHolder;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.CalendarBean;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.calendarDate;
import com.dravano.lohas.utils.DateTimeUtil;
import com.dravano.lohas.widget.HeadGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @describe 日历页面 用于选择入住日期和离店日期
 */
public class CalendarActivity extends baseActivity {

    private ViewPager vp_calendar;
    private TextView tv_currentdate;
    private ImageButton img_left;
    private ImageButton img_right;
    private ImageButton img_back;
    private Button img_clear;
    private TextView tv_checkin_date;
    private TextView tv_checkin_week;
    private TextView tv_checkout_date;
    private TextView tv_checkout_week;
    private TextView tv_count;
    private Button btn_confirm;
    private Toolbar toolbar;
    /**
     * Step counter shared by the grid clicks, the clear button and the confirm button. Confirm
     * posts only when it is 3, and clear sets it back to 1.
     */
    private int count = 1;
    /**
     * Year of the month page now shown. It starts at today's year and is moved by onPageScrolled,
     * not by the page index.
     */
    private int currentYear;
    private int currentMonth;
    /**
     * Check-in date picked in multi-select mode, zero padded, such as "2024年03月05日". Check-out
     * picks in that mode must come after it.
     */
    private String currentDate;
    /**
     * Item views whose tv_shape marker was made visible by a pick. The clear button hides the
     * marker on each of them.
     */
    private ArrayList<View> markedViews = new ArrayList<>();
    private List<View> viewList = null;
    /**
     * Keys run 0 to 9 and match the pager page index, so a click on page p reads
     * dateMap.get(p).dateList at the clicked grid position.
     */
    private Map<Integer,CalendarBean> dateMap;//每一个item的日期集合 通过vp_calendar当前的item位置取值；
    private int selectYear;//当前选择的年份
    private int selectMonth;//当前选择的月份

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        vp_calendar = (ViewPager) findViewById(R.id.vp_calendar);
        tv_currentdate = (TextView) findViewById(R.id.tv_currentdate);
        img_left = (ImageButton) findViewById(R.id.img_left);
        img_right = (ImageButton) findViewById(R.id.img_right);
        img_back = (ImageButton) findViewById(R.id.img_back);
        img_clear = (Button) findViewById(R.id.img_clear);
        tv_checkin_date = (TextView) findViewById(R.id.tv_checkin_date);
        tv_checkin_week = (TextView) findViewById(R.id.tv_checkin_week);
        tv_checkout_date = (TextView) findViewById(R.id.tv_checkout_date);
        tv_checkout_week = (TextView) findViewById(R.id.tv_checkout_week);
        tv_count = (TextView) findViewById(R.id.tv_count);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Reassigned on each pass of the month loop in setVpContent. Each grid gets the adapter built
     * in the same pass, before the next pass replaces it.
     */
    CommonAdapter dateAdapter;

    /**
     * 获取每个item的星期位置
     */
    private int firstWeekday;

    /**
     * 今天的位置
     */
    private int todayPosition;

    @Override
    public void bindListner() {
        //上一月按钮
        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paging by one; ViewPager keeps the index within 0..9, and the listener below
                // updates the shown year and month.
                int currentItem = vp_calendar.getCurrentItem();
                vp_calendar.setCurrentItem(currentItem - 1);
            }

        });

        //下一月按钮
        img_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = vp_calendar.getCurrentItem();
                vp_calendar.setCurrentItem(currentItem + 1);
            }

        });

        //返回按钮
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without posting any event, so the caller's dates stay as they were.
                finish();
            }
        });

        //清理按钮
        img_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing returns to the first step. Markers of the views in markedViews are
                // hidden.
                count = 1;
                //还原所有选择 将markedViews内的view的shapeView取消
                for (int i = 0; i < markedViews.size(); i++) {
                    RelativeLayout itemRL = (RelativeLayout) markedViews.get(i);
                    TextView shapeView = (TextView) itemRL.findViewById(R.id.tv_shape);
                    shapeView.setVisibility(View.GONE);
                }
                //初始化界面
                if (mutil) {
                    // Multi-select reset: check-in becomes today, in the format from
                    // getCurrentMonthCH, and check-out becomes the following day.
                    String currentMonthCH = DateTimeUtil.getCurrentMonthCH();
                    checkin = currentMonthCH;
                    checkout = DateTimeUtil.addDate(checkin, 1);
                    // substring(5) drops the four-digit year and "年", so "2024年03月05日" shows as
                    // "03月05日".
                    tv_checkin_date.setText(checkin.substring(5));
                    tv_checkout_date.setText(checkout.substring(5));
                    tv_checkin_week.setText(DateTimeUtil.CHGetWeek(checkin));
                    tv_checkout_week.setText(DateTimeUtil.CHGetWeek(checkout));
                    tv_count.setText("共" + DateTimeUtil.getTwoDayInterval(checkout, checkin) + "晚");
                } else {
                    try {
                        // Single mode keeps the check-in from the intent, which is parsed as
                        // yyyy-MM-dd, and resets check-out to one day after it. A parse failure is
                        // printed and leaves the labels unchanged.
                        checkout = DateTimeUtil.addDate(DateTimeUtil.anyStrToStr(checkin,"yyyy-MM-dd","yyyy年MM月dd日"), 1);
                        tv_checkout_date.setText(checkout.substring(5));
                        tv_checkout_week.setText(DateTimeUtil.CHGetWeek(checkout));
                        tv_count.setText("共" + DateTimeUtil.getTwoDayInterval(checkout, DateTimeUtil.anyStrToStr(checkin,"yyyy-MM-dd","yyyy年MM月dd日")) + "日");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //确定按钮
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检测时间是否合法
                if (count == 3) {
                    DafultMessageEvent event = new DafultMessageEvent();
                    // The TAG placed on the event depends on isDetailEnter, the intent extra read
                    // in ensureUI.
                    if (isDetailEnter) {
                        event.TAG = "DetailCalendarActivity";
                    } else {
                        event.TAG = "CalendarActivity";
                    }
                    try {
                        // In multi-select mode checkin holds the "年月日" form and is converted with
                        // strTostr. In single mode it is sent exactly as received from the intent.
                        // checkout is always the "年月日" form and is always converted.
                        if (mutil) {
                            event.checkin = DateTimeUtil.strTostr(checkin);
                        } else {
                            event.checkin = checkin;
                        }
                        event.checkout = DateTimeUtil.strTostr(checkout);
                        // The event reaches subscribers registered on the default bus. The screen
                        // then finishes, and on a conversion error it finishes without posting.
                        EventBus.getDefault().post(event);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    showMessage("请输入正确的时间");
                }

            }
        });
    }

    /**
     * 是否是多选模式
     */
    private boolean mutil;
    private String checkin;
    private String checkout;
    private boolean isDetailEnter = false;

    @Override
    public void ensureUI() {
        // Intent extras: "mutil" selects two-pick mode, "checkIn" and "checkOut" carry dates that
        // are parsed as yyyy-MM-dd elsewhere, and "isDetailEnter" picks the event TAG.
        mutil = getIntent().getBooleanExtra("mutil", false);
        checkin = getIntent().getStringExtra("checkIn");
        checkout = getIntent().getStringExtra("checkOut");
        isDetailEnter = getIntent().getBooleanExtra("isDetailEnter",false);
        setSupportActionBar(toolbar);
        toolbar.setEnabled(true);
        //刚开始的时候更新总天数
        if (checkin != null && checkout != null) {
            tv_count.setText("共" + DateTimeUtil.getTwoDayIntervalBy(checkout, checkin) + "晚");
        }
        setVpContent();
    }


    private void setVpContent() {
        viewList = new ArrayList<>();
        dateMap = new HashMap<>();
        // Today comes back as yyyyMMdd, so for "20240305" the fixed substrings give year 2024,
        // month 3 and day 5.
        String todayString = DateTimeUtil.getCurrentMonth();//格式为yyyyMMdd
        int year = Integer.valueOf(todayString.substring(0, 4));
        int month = Integer.valueOf(todayString.substring(4, 6));
        int day = Integer.valueOf(todayString.substring(6));
        if (checkin != null) {
            tv_checkin_week.setText(checkin);
            try {
                // Supplied dates are converted from yyyy-MM-dd to the "年月日" form only for display;
                // checkin and checkout keep their original format. Any parse error is printed and
                // leaves the labels partly set.
                tv_checkin_date.setText(DateTimeUtil.anyStrToStr(checkin,"yyyy-MM-dd","yyyy年MM月dd日").substring(5));
                tv_checkout_date.setText(DateTimeUtil.anyStrToStr(checkout,"yyyy-MM-dd","yyyy年MM月dd日").substring(5));
                tv_checkin_week.setText(DateTimeUtil.GetWeek(checkin,"yyyy-MM-dd"));
                tv_checkout_week.setText(DateTimeUtil.GetWeek(checkout,"yyyy-MM-dd"));
                tv_count.setText("共" + DateTimeUtil.getTwoDayInterval(checkout, checkin) + "晚");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // With no supplied dates, check-in defaults to today, built without zero padding
                // (for example "2024年3月5日"), and check-out defaults to one day later.
                checkin = year + "" + "年" + month + "月" + day + "日";
                checkout = DateTimeUtil.addDate(checkin, 1);
                tv_checkin_date.setText(checkin.substring(5));
                tv_checkout_date.setText(checkout.substring(5));
                tv_checkin_week.setText(DateTimeUtil.CHGetWeek(checkin));
                tv_checkout_week.setText(DateTimeUtil.CHGetWeek(checkout));
                tv_count.setText("共" + DateTimeUtil.getTwoDayInterval(checkout, checkin) + "晚");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // selectYear and selectMonth walk forward through the ten pages being built. currentYear
        // and currentMonth start at the same month but follow the pager afterwards.
        selectYear = year;
        selectMonth = month;
        currentYear = year;//当前年
        currentMonth = month;//当前月
        tv_currentdate.setText(currentYear + "年" + currentMonth + "月");//每次更新界面显示当前年月
        //从当月起填充10个月的日期 每个月一个gridview
        for (int i = 0; i < 10; i++) {
            View view = View.inflate(mContext, R.layout.grid_calendar, null);
            HeadGridView gridView = (HeadGridView) view.findViewById(R.id.gridview);
            //当月第一天是星期几（星期天为0）
            firstWeekday = getWeek(selectYear, selectMonth, 1);
            if (i == 0) {
                //先获得当前天位置 用以标记今天
                todayPosition = firstWeekday + day - 1;
                // Passing today's day greys out the earlier days of this month, so only today and
                // later can be picked on the first page.
                CalendarBean dateList = getDateList(selectYear, selectMonth, day);
                //每一个item的日期集合 通过vp_calendar当前的item位置取值；
                dateMap.put(i, dateList);
                dateAdapter = new CommonAdapter<calendarDate>(mContext, dateList.dateList, R.layout.item_grid_calendar) {
                    @Override
                    public void convert(ViewHolder helper, calendarDate item, int position) {
                        helper.setText(R.id.tv_date, item.date + "");
                        // Disabled cells (check false) cover greyed past days and the spill-over
                        // days from the months before and after.
                        helper.setViewEnable(R.id.tv_date, item.check);
                        helper.setViewEnable(R.id.rl_main, item.check);
                        // Compares against the todayPosition field while rows are drawn. This
                        // works because only the first page's adapter runs this check.
                        if (position == todayPosition) {
                            //今天显示为“今”，并且设置颜色和字号
                            helper.setText(R.id.tv_date, "今");
                            helper.setTextColorAndSize(R.id.tv_date, Color.parseColor("#fc8261"), 20);
                        }
                    }
                };
            } else {
                // A selectDay of 0 leaves every day of the month enabled; only the spill-over
                // cells are disabled.
                CalendarBean dateList = getDateList(selectYear, selectMonth, 0);
                dateMap.put(i, dateList);
                dateAdapter = new CommonAdapter<calendarDate>(mContext, dateList.dateList, R.layout.item_grid_calendar) {
                    @Override
                    public void convert(ViewHolder helper, calendarDate item, int position) {
                        helper.setText(R.id.tv_date, item.date + "");
                        helper.setViewEnable(R.id.tv_date, item.check);
                        helper.setViewEnable(R.id.rl_main, item.check);
                    }
                };
            }
            //设置点击事件
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Multi-select needs two picks, check-in and then check-out. Single mode takes
                    // only a check-out, measured against the check-in from the intent.
                    if (mutil) {
                        // At step 1 a click on a disabled cell does nothing. An enabled cell
                        // always belongs to the shown month, so currentYear and currentMonth give
                        // its full date.
                        if (count == 1 && dateMap.get(vp_calendar.getCurrentItem()).dateList.get(position).check) {
                            RelativeLayout itemRL = (RelativeLayout) view;
                            TextView shapeView = (TextView) itemRL.findViewById(R.id.tv_shape);
                            shapeView.setText("入");
                            shapeView.setVisibility(View.VISIBLE);
                            markedViews.add(itemRL);
                            count = 2;
                            String tempMonth = currentMonth + "";
                            String tempDate = dateMap.get(vp_calendar.getCurrentItem()).dateList.get(position).date + "";
                            // Month and day are zero padded. Month 3 and day 5 in 2024 give
                            // "2024年03月05日", and the label shows "03月05日".
                            currentDate = currentYear + "年" + (tempMonth.length() > 1 ? tempMonth : "0" + tempMonth) + "月" + (tempDate.length() > 1 ? tempDate : "0" + tempDate) + "日";
                            checkin = currentDate;
                            tv_checkin_date.setText(currentDate.substring(5));
                            tv_checkin_week.setText(DateTimeUtil.CHGetWeek(currentDate));
                        } else if (count == 2) {
                            // On the first page, disabled cells at or before todayPosition are
                            // rejected: past days, or leading previous-month days.
                            if (!dateMap.get(vp_calendar.getCurrentItem()).dateList.get(position).check && vp_calendar.getCurrentItem() == 0 && position <= todayPosition) {
                                showMessage("请选择正确的时间");
                            } else {
                                String tempMonth;
                                String tempYear;
                                //灰色且在本月之后的项是下个月的日期，月份需要加1；灰色且在本月之前的项是上个月的日期，月份需要减1
                                if (dateMap.get(vp_calendar.getCurrentItem()).dateList.get(position).check) {
                                    tempMonth = "" + currentMonth;
                                    tempYear = "" + currentYear;
                                } else if (position < Integer.valueOf(dateMap.get(vp_calendar.getCurrentItem()).nextMonth)) {
                                    if (currentMonth != 1) {
                                        tempYear = "" + currentYear;
                                        tempMonth = "" + (currentMonth - 1);
                                    } else {
                                        tempYear = "" + (currentYear - 1);
                                        tempMonth = "" + 12;
                                    }
                                } else {
                                    if (currentMonth != 12) {
                                        tempYear = "" + currentYear;
                                        tempMonth = "" + (currentMonth + 1);
                                    } else {
                                        tempYear = "" + (currentYear + 1);
                                        tempMonth = "" + (1);
                                    }
                                }
                                String tempDate = dateMap.get(vp_calendar.getCurrentItem()).dateList.get(position).date + "";
                                // This builds a zero-padded date in the same form as currentDate
                                // so the two can be compared.
                                String date = tempYear + "年" + (tempMonth.length() > 1 ? tempMonth : "0" + tempMonth) + "月" + (tempDate.length() > 1 ? tempDate : "0" + tempDate) + "日";
                                // Any result of zero or less is rejected, which keeps the step at
                                // 2 and leaves no check-out marker. A positive result stores
                                // check-out and moves to step 3.
                                if (DateTimeUtil.getTwoDayInterval(date, currentDate) <= 0) {
                                    showMessage("请选择正确的时间");
                                } else {
                                    checkout = date;
                                    RelativeLayout itemRL = (RelativeLayout) view;
                                    TextView shapeView = (TextView) itemRL.findViewById(R.id.tv_shape);
                                    shapeView.setText("离");
                                    shapeView.setVisibility(View.VISIBLE);
                                    tv_checkout_date.setText(checkout.substring(5));
                                    tv_checkout_week.setText(DateTimeUtil.CHGetWeek(checkout));
                                    // The night count is recomputed from the stored checkout and
                                    // checkin strings.
                                    tv_count.setText("共" + DateTimeUtil.getTwoDayInterval(checkout, checkin) + "晚");
                                    markedViews.add(itemRL);
                                    count = 3;
                                }
                            }
                        }
                    } else {
                        // Single mode accepts check-out picks until one succeeds. After that only
                        // the clear button, which resets count, allows another pick.
                        if (count != 3) {
                            // This is the same past-day rejection as in multi-select mode: on the
                            // first page, disabled cells at or before today cannot be picked.
                            if (!dateMap.get(vp_calendar.getCurrentItem()).dateList.get(position).check && vp_calendar.getCurrentItem() == 0 && position <= todayPosition) {
                                showMessage("请选择正确的时间");
                            } else {
                                String tempMonth;
                                String tempYear;
                                //灰色且在本月之后的项是下个月的日期，月份需要加1；灰色且在本月之前的项是上个月的日期，月份需要减1
                                if (dateMap.get(vp_calendar.getCurrentItem()).dateList.get(position).check) {
                                    tempMonth = "" + currentMonth;
                                    tempYear = "" + currentYear;
                                } else if (position < Integer.valueOf(dateMap.get(vp_calendar.getCurrentItem()).nextMonth)) {
                                    if (currentMonth != 1) {
                                        tempYear = "" + currentYear;
                                        tempMonth = "" + (currentMonth - 1);
                                    } else {
                                        tempYear = "" + (currentYear - 1);
                                        tempMonth = "" + 12;
                                    }
                                } else {
                                    if (currentMonth != 12) {
                                        tempYear = "" + currentYear;
                                        tempMonth = "" + (currentMonth + 1);
                                    } else {
                                        tempYear = "" + (currentYear + 1);
                                        tempMonth = "" + 1;
                                    }
                                }
                                String tempDate = dateMap.get(vp_calendar.getCurrentItem()).dateList.get(position).date + "";
                                // The same zero-padded form as the multi-select path, so a
                                // next-month cell with date 2 in December 2024 becomes
                                // "2025年01月02日".
                                String date = tempYear + "年" + (tempMonth.length() >1 ? tempMonth : "0" + tempMonth) + "月" + (tempDate.length()>1 ? tempDate : "0" + tempDate) + "日";
                                try {
                                    // Check-in comes from the intent as yyyy-MM-dd and is
                                    // converted before comparing. A parse error is printed, and
                                    // the click then changes nothing.
                                    if (DateTimeUtil.getTwoDayInterval(date, DateTimeUtil.anyStrToStr(checkin,"yyyy-MM-dd","yyyy年MM月dd日")) <= 0) {
                                        showMessage("请选择正确的时间");
                                    } else {
                                        count = 3;
                                        checkout = date;
                                        RelativeLayout itemRL = (RelativeLayout) view;
                                        TextView shapeView = (TextView) itemRL.findViewById(R.id.tv_shape);
                                        shapeView.setText("离");
                                        shapeView.setVisibility(View.VISIBLE);
                                        tv_checkout_date.setText(checkout.substring(5));
                                        tv_checkout_week.setText(DateTimeUtil.CHGetWeek(checkout));
                                        // This is marked as step 3 before the labels are updated,
                                        // so confirm can now post the pair.
                                        tv_count.setText("共" + DateTimeUtil.getTwoDayInterval(checkout, DateTimeUtil.anyStrToStr(checkin,"yyyy-MM-dd","yyyy年MM月dd日")) + "晚");
                                        markedViews.add(itemRL);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
            // Each grid keeps the adapter built in this pass, along with a click listener that
            // reads the page's data through dateMap.
            gridView.setAdapter(dateAdapter);
            viewList.add(view);
            //设置下一个月份
            if (selectMonth == 12) {
                selectYear++;
                selectMonth = 1;
            } else {
                selectMonth++;
            }
        }
        AdViewPagerAdapter vpAdapter = new AdViewPagerAdapter(viewList);
        vp_calendar.setAdapter(vpAdapter);
        // Keeps all ten month pages alive, so the grids and the item views held in markedViews are
        // not destroyed while paging.
        vp_calendar.setOffscreenPageLimit(viewList.size());
        vp_calendar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last page index this listener has seen. It starts at 0 to match the pager's first
            // page.
            private int currentPosition = 0;


            @Override

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // currentYear/currentMonth follow the shown page one month per position change,
                // wrapping across year ends. Click handlers build dates from these fields, so they
                // must stay in step with the pager.
                if (position > currentPosition) {
                    // A forward move of any size advances the month by only one step. The month
                    // label is written on every scroll callback.
                    currentPosition = position;
                    if (currentMonth != 12) {
                        currentMonth += 1;
                    } else {
                        currentYear += 1;
                        currentMonth = 1;
                    }
                } else if (position < currentPosition) {
                    if (currentMonth != 1) {
                        //当前月减1
                        currentMonth -= 1;
                    } else {
                        //如果当前月为1，年减一
                        currentYear -= 1;
                        currentMonth = 12;
                    }
                    currentPosition = position;
                }
                tv_currentdate.setText(currentYear + "年" + currentMonth + "月");
            }

            @Override
            public void onPageSelected(int position) {
                //第一页隐藏上页按钮
                if (position == 0) {
                    img_left.setVisibility(View.GONE);
                } else if (position == viewList.size() - 1) { //最后一页隐藏下页按钮
                    img_right.setVisibility(View.GONE);
                } else {
                    img_left.setVisibility(View.VISIBLE);
                    img_right.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 获取日历界面当前显示的日期列表
     * @param year 年
     * @param month 月
     * @param selectDay 大于0时，本月在这一天之前的日期做灰色处理
     * @return 日期列表
     */
    private CalendarBean getDateList(int year, int month, int selectDay) {
        CalendarBean bean = new CalendarBean();
        ArrayList<calendarDate> list = new ArrayList<calendarDate>();
        // Week index of day 1, with Sunday as 0. It also gives the number of leading cells taken
        // from the previous month.
        int week = getWeek(year, month, 1);//取得当月第一天的位置
        if (week != 0) {//第一天不是周日时，前面空出来的项用上个月的日子填充（以周日为一周的第一天）
            int daysOfLastMonth;//计算上一个月的天数
            if (month == 1) {
                // January borrows its leading days from December of the previous year.
                daysOfLastMonth = DateTimeUtil.getMonthLastDay(year - 1, 12);
            } else {
                daysOfLastMonth = DateTimeUtil.getMonthLastDay(year, month - 1);
            }
            //前面空出来的项用上个月的最后几天来填充
            for (int i = week; i > 0; i--) {
                // This fills the leading cells in ascending order. With week 3 and a 30-day
                // previous month it adds 28, 29 and 30, all disabled.
                list.add(new calendarDate(daysOfLastMonth - i + 1, false));
            }
            // Index of the last leading cell, such as "2" when there are three leading days. It is
            // only set when the month does not start on Sunday.
            bean.lastMonth = "" + (list.size() - 1);
        }

        //填充本月的项
        int daysOfMonth = DateTimeUtil.getMonthLastDay(year, month);
        for (int i = 1; i <= daysOfMonth; i++) {
            //如果今天是这个月
            if( selectDay > 0 ){
                // With selectDay 5, days 1 to 4 are disabled and days 5 and later are enabled.
                if (i < selectDay) {
                    //在今天之前的标记为灰色
                    list.add(new calendarDate(i, false));
                } else {
                    //在今天之后的显示为白色
                    list.add(new calendarDate(i, true));
                }
            } else {
                //如果不是这个月
                list.add(new calendarDate(i, true));
            }
        }
        // Index of the first trailing cell. With week 3 and a 31-day month it is 34, which the
        // click handlers use to tell leading cells from trailing ones.
        bean.nextMonth = "" + (list.size());
        //填充下个月的项 一页共6行7列42个格子
        int showDays = 42 - week - daysOfMonth;
        for (int i = 1; i <= showDays; i++){
            //下个月的日期标记为灰色
            list.add(new calendarDate(i, false));
        }
        bean.dateList = list;
        return bean;
    }

    /**
     * 得到某年某月的某天为星期几
     *
     * @param year
     * @param month
     * @param day
     * @return 星期天为0，星期六为6
     */
    private int getWeek(int year, int month, int day) {
        int week_of_day = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Month and day are not zero padded, such as "2024-3-5". SimpleDateFormat still parses
        // them, because numeric fields accept fewer digits than the pattern shows.
        String dateString = year + "-" + month + "-" + day;
        try {
            Date date = sdf.parse(dateString);
            cal.setTime(date);
            // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 1 gives Sunday 0.
            // A parse failure is printed and returns 0, the same as a Sunday.
            week_of_day = cal.get(Calendar.DAY_OF_WEEK) - 1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return week_of_day;
    }

}
