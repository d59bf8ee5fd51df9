package com.solnovio.financing.model;

/**
 * 各种常量列表
 */
public class Const {
	/**
	 * Action string for friend status broadcasts; senders and receivers must use this exact value.
	 */
	public static final String 	BROADCAST_FRIENDS_STATUS_CHANGED = "com.solnovio.financing.contact.friend_status";

	public static final String INTENT_USER_ID          = "userId";

	public static final String	PUSH_NOTIFY	= "ntf";	// 后台通知
	public static final String PUSH_IM 	= "im";		// 聊天通知

    /** 通知消息的类型 */
    public static enum NotifyType {
        //  Startup Notify
        StartupComment,     // 新用户评论
		UserRoleApply,		// 用户申请创业角色信息
		UserRoleAudit,		// 用户创业角色信息审核通知
		StartupRoleApply,	// 创业公司申请用户加入成员申请
		StartupRoleAudit,	// 创业公司审核用户加入成员申请的通知
		HelloNotify,		// 取消隔空喊话
		ReviewNotify,		// 项目点评通知
        FollowNotify,
        /**
         * Deprecated entries stay in place, since removing one shifts the ordinal of every later
         * constant.
         */
        @Deprecated StartupQuestion,// 有人对创业项目提问
        @Deprecated StartupAnswer,  // 回复创业项目问题

		InvestorAudit,		// 投资人身份认证申请/审核
		BackerApply,		// 关注人/支持人申请通知
		BackerAudit,		// 关注人/支持人审核通过通知
		BackerDelete, 		// 关注人/支持人删除通知
		StartupRefered,		// 用户通过一项目ID推荐，此项目上线时通知用户

		//  Circle Notify
		IntroApply,			// 申请加入
		AcceptTalk,			// 接受面基

		//  Finance: 估值在售
		ValuationApply,		// 零元认领申请
		ValuationAccepted,	// 零元认领被接受

		//  Finance: 预约在售
		ReservationApply,		// 预约认投
		ReservationCancelled,	// 取消预约认投
		FundingCancelled,		// 取消投资

		//  Finance: 跟投
		FundLeaderApply,		// 申请成为领投人
		FundLeaderAudit,		// 审核领投人
		FundLeadNotify,			// 领投人通知
        FundActiveInvite,       // 跟投邀请
        FundActiveApply,        // 跟投申请
        FundActiveRejected,     // 跟投拒绝
        FundActiveAccepted,     // 跟投接受
        FundActived,            // 跟投有效

        InvestApply,           // 投资申请
        InvestAudit,           // 先锋团投资申请审核通知
        InvestInviteApply,     // 先锋团邀请投资申请
        InvestInviteAudit,     // 先锋团邀请投资确认通知

        InvestConfirmInvite,   // 发起人邀请投资人确认完成
        InvestFinishInvite,    // 投资人确认投资，完成邀请
        InvestDelayed,         // 创业者申请投资数据，投资延期
        InvestFailed,          // 创业者上传投资数据，投资失败
        InvestSucceed,         // 创业者上传投资数据，投资完成

        // 汇款通知
        RemittanceLaunched,    // 汇款发起
        RemittanceReceived,    // 汇款已到账
        RemittanceDrawback,    // 汇款被驳回
        RemittanceRemind,      // 汇款提醒
        RemittanceDued,        // 汇款过期
        RemittanceFinished,    // 汇款确认

        PartershipPrepare,     // 先锋团成立通知 创建成功
        PartershipEstablished, // 先锋团成立通知 确认成立

        EscrowApply,           // 先锋团申请托管
        EscrowNotify,          // 先锋团托管成功

        VoteLaunched,           // 发起投票
        VoteFinished,           // 投票完成

        InvestDrawbackApply,    // 申请撤单
        InvestTerminated,       // 终止投标

        CommissionNotify,       // 资金托管通知
        HelloApply,             // 投资人申请面基

		/** 内部消息 */
        StartupAdmin,       // 添加到项目成员
        PlanApply, 			// 申请发布数据提交通知内部通知
        PlanAudit, 			// 申请发布数据提交审核通知内部通知


		/**
		 * The lone semicolon ends the constant list, so each entry above can keep its trailing
		 * comma.
		 */
		;
    };

    /** 用户媒体的类型: 文件/视频/URL */
    public static enum MediaType {
		Photo,		//图片文件
		Video,		//视频(一般是第三方URL，如VIMEO/YOUTUBE/优酷/搜狐等)
		Manual,		//手动添加任意外链URL
    };

	/** 媒体所属的类别 */
	public static enum MediaScope {
		// For Profile & Projects
		ProductMedia,	//产品DEMO展示
		TracMedia,		//数据指标图片（数据图片 JPG）
		PlanMedia,		//未来计划中的图片（日志图片 PNG）
		JobMedia,		//职位说明
	};

    /** 用户个人简历的学历 */
    public static enum Degree {
        Master, 		// 硕士
        Bachelor, 	// 本科
        Doctor,		    // 博士
    };

	/** VC创业公司类型 */
	public static enum StartupType {
    	Startup,	// 创业公司
    	Company,	// 公司
    	VCFirm,		// 风投公司
    	Incubator,	// 孵化器
        Public,     // 上市公司
        SeedFund,   // 天使基金
        PrivateEquity, // 私募基金
    };

    /** 账号类型 */
    public static enum AccountType {
		Mobile,	// 手机号码
		Email,	// 邮箱地址
		Wechat,	// 个人微信号
		WxApp,	// EverVC微信APP号码
		WxUnion,// EverVC微信union号码
    };

	/** 支持品台 (客户端不要改变定义顺序和枚举值 !!)*/
	@Deprecated public static enum Platform {
		iOS,		//IOS客户端
		Android,	//Android客户端
		Web,		//Web浏览器(Web/WAP/WeChat)
		Other,		//其它
	};

	/** 辅助数据类型 (客户端不要改变定义顺序 !!)*/
	public static enum TagType {
		/**
		 * Ordinals run from 0 for Normal to 10 for Platform; add new kinds only after Platform so
		 * the existing ordinals keep their values.
		 */
		Normal,		// 普通辅助数据
		Location,	// 普通辅助数据(地区限定)
		Market,
		Tech,
		Skill,
		College,
		Career,
        Service,
        Metric,
		Category,   // 新主推排序技术，地区为子分类
		Platform,   // 平台相关（留给以上扩展）
		;
	};

	/** 关注对象类型 */
	public static enum Followable {
		User,
		Startup,
		College,
		Market,
	};

	/** 点赞对象类型 */
	public static enum Commentable {
		Startup,
	};

    /** 角色关系 */
    public static enum RoleType {
		// ---------------------
		// Internal Types
		// ---------------------
        Founder(1),			// 创始人(只能找个人用户)
        /**
         * Each role carries an explicit code that is one above its ordinal: Founder has value 1
         * but ordinal 0.
         */
        CoFounder(2),		// 联合创始人(只能找个人用户)
        Investor(3),		// 投资人(只能找个人用户)
        Advisor(4),			// 投资顾问(只能找个人用户)
        Mentor(5),			// 创业导师(只能找个人用户)
        Attorney(6),		// 法律顾问(只能找个人用户)
        BoardMember(7),		// 董事会成员(只能找个人用户)
        Employee(8),		// 成员(可能找个人或公司，也可能不属于平台的用户)

		// ---------------------
		// External Types
		// ---------------------
        Incubator(9),		// 孵化器(只能找公司实体)

        Customer(10),		// 客户(只能找公司实体)
        Partner(11),		// 合作伙伴(可能找个人或公司，也可能不属于平台的)
        Referrer(12),		// 推荐人(可能找个人或公司，也可能不属于平台的)

        Portfolio(13)		// 投资案例(只能找公司实体)
        ;


		/**
		 * Fixed code per role, independent of declaration order; codes 1 to 13 are each used once.
		 */
		private final int val;
		RoleType(int val){ this.val = val; }
		public int value() { return val; }
    };

    /** 创业项目信息可见范围 */
	public static enum RoleScope {
		Founders,	// 创始人、联合人
        Members,	// 成员及其它角色
        Investors,	// 投资人、孵化器
        Customers,	// 投资案例、客户、合作方
	}

    /** 用户在站点注册方式 (客户端不要改变定义顺序 !!)*/
    public static enum SmsType {
        Register,	// 注册用户发验证码
        Login,		// 用户登录时使用验证码
        Password,	// 用户找回密码时发送的验证码
        BindDevice,	// 解绑设备时用户验证身份
        Invite      // 邀请人
    };

    /** 即时通讯的聊天消息类型 */
    public static enum MessageType {
		Text,		// 文本
		Video,		// 视频
		Image,		// 图片
		URL,		// 链接
		Voice,		// 语音
		Location,	// 地址
        Namecard,   // 名片
		Normal,
    };

    /**一个联系人本地的聊天的类型*/
    public static enum ChatType {
		Single,		// 个人之间的聊天
		Group,		// 多人群组
    };

    /** 用户创业项目角色实体类型 */
	public static enum EntityType {
		/**
		 * Names must equal the "model" strings in JSON, because EntityView and Role map them with
		 * valueOf, which throws IllegalArgumentException on an unknown name.
		 */
		User,
		Startup,
		Tag
	};

	// 用户信任圈名称定义
	public static enum Users {
		All,			// 不限
		Connected,
		Nearby,
		Following,		// 关注的
	};

	public static enum ArticleRootType {
        Help,
	}

	// 投资人身份认证相关的资料文件类型
	public static enum InvestorMaterial {
		Identity,			// 身份证正反页
		Income,				// 收入证明
		NetWorth,			// 净资产报告
		VCFirm,				// 风投协会批文
		InvestCase,			// 投资名单
		Business,			// 营业执照
		AuthorizeProof,		// 授权委托书
		CompanyOnline,		// 线上核实
		Others,				// 其它类型
	}

	public static enum InvestorApply {
		Individual,			// 个人申请
		Organization,		// 机构申请
	}

	public static enum InformType {
		Report,			// 举报
		Feedback,		// 反馈
	}

	/**
	 * Role's adapter reads these by name with valueOf, so renaming a constant breaks parsing of
	 * JSON that uses the old name.
	 */
	public static enum Audit {
		Pending,		// 正在审核
		Accepted,		// 审核接受
		Rejected,		// 审核拒绝
		Cancelled,		// 申请人取消了请求
	}

	public static enum RaisingStatus {
		Valid,
		Succeed,
		Done,
		Cancelled,
        Failed,
	};

	public static enum FundState {
		None,           // 空闲
		Valuation,      // 默认估值
		Reservation,    // 预约股权信息
		Funding,        // 正式投资
		Succeed,
	};


	public static enum SpotType {
		Founder,		// 创始人
		TeamExp,		// 产品团队

		Investor,
		Incubator,

		Traction,
		Raised,

		Advisor,
		Product,

		Invested,
		Founded,
		CaseNum,
		ExitAmount,
		Officer,
		FollowAmount,

		Institution,	// 投资机构名称——投资机构类型
		InvestYr,		// 每年投资案例
		AmountYr,		// 每年投资金额
	}

	/**
	 * valueOf takes the constant name, not desc; desc is public and non-final, so assigning it
	 * changes the label everywhere that constant is used.
	 */
	public static enum StartupStage {
		Prototype("概念阶段"),
		Demo  	 ("DEMO阶段"),
		Beta  	 ("测试阶段"),
		Launched ("已上线"),

		BusinessPlan ("产品概念"),
		Dev			 ("产品研发"),
		OpenBeta  	 ("公开测试"),
		Customer ("已有用户"),

		Revenue ("已有收入"),
		LargeRevenue("规模收入"),
		Profit  ("已经盈利"),
		LargeProfit ("规模盈利"),
		;

		public String desc;
		StartupStage(String desc){
			this.desc = desc;
		}
	}


	public static enum Gender {
		Male,
		Female;
	}

	// Feed/Showcase 动态的类型
	public static enum FeedType {
		StartupRole,          // 加入某项目
		Comment,              // 评论项目
        Follow,               // A新用户关注了B用户
		StatusUpdate,         // A用户/创业公司、更新状态 & 动态
	}

	public static enum FinanceType {
		Report,         // 报名招募
		Anticipation,   // 预约投资
	}

	public static enum FinanceDetailType {
		Revenue,         // 投资收益，年化数据
		Cost,            // 投资成本
		Expense,         // 管理费用，退出费
	}

	public static enum Operator {
		Admin,          // 公司VC官方管理人员
		Contactor,      // 公司VC对接人
	}

	public static enum Payment {
	    Once,				// 一次性支付
	    Twice,				// 两次性支付
	    Seasonly,			// 季度支付
	}

	public static enum TracPeriod {
		Total,
		Yearly,
		Monthly,
	}

	public static enum UploadType {
		Avatar,
		Logo,
		Photo,
		NameCard,
		Video,
		DemoFile,
		BP,
		TractionPhoto,
		PlanPhoto,
		Certification,
		CertificationPhoto,
		MsgVideo,
		MsgVoice,
		MsgPhoto,
	}

	public static enum RelType {
		Default,
		Require,
	}

	public static enum JobShip {
		Cofounder,
		Elite,
		Advisor,
	}

	public static enum Founders {
		All,
		Recommended,
		Connected,
		Nearby,
		Following,
	}

	public static enum Investors {
		All,
		Recommended,
		Finance,
		Game,
		Connected,
		Nearby,
		Following,
		Relation,
		New,
	}

	public static enum Startups {
		All,
		Recommended,
		Finance,
		Game,
		Funding,
		Hot,
		Connected,
		Nearby,
		Following,
		New,
		Created,
		Succeed,
	}

	/**
	 * Terminal codes start at 1; 0 matches none of them.
	 */
	public static final int TERM_WEB = 1;
	public static final int TERM_WAP = 2;
	public static final int TERM_API = 3;

	/**
	 * Maps Founder and CoFounder to Founders, Investor and Incubator to Investors, and Portfolio,
	 * Customer and Partner to Customers. Every other role, Referrer included, falls to Members. A
	 * null roleType throws NullPointerException at the switch.
	 */
	public static RoleScope getRoleScope(RoleType roleType){
		switch(roleType){
			case Founder:
			case CoFounder:
                return RoleScope.Founders;

			case Investor:
			case Incubator:
                return RoleScope.Investors;
			case Portfolio:
			case Customer:
			case Partner:
                return RoleScope.Customers;
		}
        return RoleScope.Members;
	}

    /**
     * Chinese display label for a role. Every current RoleType has a case, so null comes back only
     * for a constant added later without one. A null argument throws NullPointerException.
     */
    public static String tr(RoleType roleType){
        switch(roleType){
			case Employee:
                return "成员";
			case Founder:
                return "创始人";
            case CoFounder:
                return "联合创始人";
			case BoardMember:
                return "董事会成员";
            case Advisor:
                return "投资顾问";
            case Mentor:
                return "创业导师";
			case Attorney:
                return "法律顾问";

            case Incubator:
                return "孵化器";
			case Investor:
                return "投资人";
			case Portfolio:
                return "投资案例";

			case Customer:
                return "客户";
			case Partner:
                return "合作伙伴";
            case Referrer:
                return "推荐人";
        }
        return null;
    }

	/**
	 * Each row holds two fractions of 1, matching the percent note beside it: 0.025F is 2.5%.
	 * These are the nearest float values, not exact decimals.
	 */
	public static final float[][] CARRY_OPTION = new float[][] {
		new float[] {0.025F, 0.005F}, // 2.5% + 0.5%
		new float[] { 0.05F, 0.0F }, // 5% + 0%
		new float[] { 0.0F, 0.01F },  // 0% + 1%
	};
}
