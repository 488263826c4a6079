create table Queue (
	name varchar(255) primary key,
	type varchar(255),
	state varchar(255)
);

create table Queue_Message (
	messageId varchar(255) primary key,
	queueName varchar(255),
	MessageState varchar(255),
	destination varchar(255),
	messageName varchar(255),
	message clob
);
