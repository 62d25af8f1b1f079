package solrerex.base;

/**
 * Enumerations used for the IO subsystem.
 * 枚举类型，定义IO子系统使用的格式和IO配置参数
 **/

public interface IOHandler {

	// Specify the format
	// 指定 格式
	enum Format {
	  AUTO,
	  BCGCT,
	  LINEARFORM,
	  CGIF,
	  COGXML,
	  FIG
	}

	// Boolean IO configuration properties
	enum ConfigPropertyBool {
	  /**
	   * Each property is switched on or off through Environment.setIOConfig.
	   */
	  KEEPGRAPHOBJECTIDENTIFIERS,
	  AUTOCREATETYPES,
	  AUTOCREATEINDIVIDUALS
	}

}
